/*
 * Receives payment results from the WeChat SDK. The SDK object is built with the app id from
 * WechatPayTools, and it is handed each launching intent. It calls onResp, which forwards pay
 * responses and closes the screen.
 */
package com.evvabex.healthy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvabex.healthy.ui.order.pay.wechat.WechatPayTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的接收页（微信按包名 + .wxapi.WXPayEntryActivity 回调），把结果交给 WechatPayTools 后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPayTools.getAppId());
        // A false result means the SDK did not recognise the intent, so no callback will follow
        // and the screen closes instead of staying open empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the one just handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded; every other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayTools.onPayResp(resp);
        }
        finish();
    }
}
