/*
 * Asks the user for the last six digits of their ID card in a dialog that cannot be cancelled, and
 * on a match opens HealthyArchivesActivity with the appIconId extra this screen received. Cancel
 * closes both the dialog and the screen.
 */
package com.evvabex.healthy.ui.healthytools;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.views.dialog.DialogEditSureCancle;
import com.evvabex.libcore.utils.MToastTool;

/**
 * 重新验证身份
 */

public class ReVerifyIdentifyActivity extends Main {

    private DialogEditSureCancle mDialog;
    private String appIconId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept only so it can be forwarded to HealthyArchivesActivity.
        appIconId = getIntent().getStringExtra("appIconId");

        mDialog = new DialogEditSureCancle(this);
        mDialog.setCancelable(false);
        mDialog.getTitleView().setText("保证您数据的安全，请填写身份证后六位数字");
        mDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

        mDialog.getSureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = mDialog.getEditText().getText().toString().trim();
                String identify = UserLogic.getUserIdentify();
                // The trimmed input must be exactly 6 characters and must end the stored ID,
                // ignoring case: an ID ending in 12345X accepts 12345x.
                if (input.length() != 6 || !identify.toUpperCase().endsWith(input.toUpperCase())) {
                    MToastTool.error("身份证后六位不正确");
                    return;
                }
                Intent intent = new Intent(ReVerifyIdentifyActivity.this, HealthyArchivesActivity.class);
                intent.putExtra("appIconId", appIconId);
                startActivity(intent);
                mDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown in onResume so the dialog reappears whenever the screen comes back to the front.
        if (mDialog != null) {
            mDialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events with KEYCODE_UNKNOWN are consumed; all other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
