/*
 * Renders one saved health record in a recycler list and lets the user delete it. The item's date
 * string fills a text view and doubles as the record key: it is stored as the delete button's tag
 * and later sent as the "dateline" parameter. Tapping delete opens a confirmation dialog whose
 * positive button starts a POST request on the IO scheduler. The string response is turned into a
 * JSON object on the main thread. On errno 0 the code broadcasts "healthyDelete" on the default
 * EventBus, so other screens can refresh.
 */
package com.evvabex.healthy.ui.healthytools.views;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.ui.healthytools.data.RecordBean;
import com.evvabex.healthy.ui.healthytools.gridview.RecordItemGridViewAdapter;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HealthyRecordDetailViewDelegte implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.record_detail_list_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Only items whose styleType equals 66 use this delegate, so convert can cast them to
        // RecordBean without a check.
        return item.styleType == 66;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {

        RecordBean item = (RecordBean) baseBean;
        TextView recordTimeTxt = (TextView)holder.getView(R.id.recordTimeTxt);
        recordTimeTxt.setText(item.datelineStr);

        GridView  gridView = (GridView)holder.getView(R.id.recordEventGridView);
        // A new grid adapter is built on every bind, so the grid always shows the current item's
        // list even when the row view is reused.
        RecordItemGridViewAdapter adapter = new RecordItemGridViewAdapter(item.itemList);
        gridView.setAdapter(adapter);

        // The tag is rewritten on every bind, so a reused row's button always carries the date of
        // the record it now shows.
        holder.getView(R.id.deleteRecordBtn).setTag(item.datelineStr);
        holder.getView(R.id.deleteRecordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read from the tag at click time rather than from the item, so it
                // matches the last bind of this view.
                final String tag = (String) v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only from the positive button; the negative button just
                        // dismisses the dialog.
                        deleteRecordData(tag);
                        dialog.dismiss();
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setMessage("确定要删除这条健康记录么？")
                        .setTitle("温馨提示")
                        .show();
            }
        });
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    /**
     * Sends the delete request for the record keyed by the given date string and reports the
     * outcome with a toast.
     */
    private void deleteRecordData(String tag) {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {}
            @Override
            public void onError(Throwable throwable) {
                MToastTool.info("数据处理失败，请重试！");
            }
            @Override
            public void onNext(JSONObject jsonObject) {
                // A null object or any errno other than 0 ends here with no toast and no event.
                if(jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    // Only errno 0 counts as success; the "healthyDelete" string event lets
                    // subscribers reload their data.
                    if(errno == 0) {
                        EventBus.getDefault().post("healthyDelete");
                        MToastTool.info("删除成功！");
                    }
                }
            }
        };
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.HEALTHY_DATA_RECORD_DELETE_URL)
                .params("dateline", tag)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders()).adapt(new ObservableResponse<String>());
        // The network call runs on the IO scheduler and results come back on the main thread,
        // where toasts and the dialog flow can touch the UI.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // The raw body is converted to a JSON object and fed to the same
                        // subscriber; request failures go to an error action built from that
                        // subscriber.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }
}
