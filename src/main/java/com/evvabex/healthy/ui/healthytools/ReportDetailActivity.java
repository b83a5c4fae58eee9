/*
 * Shows one checkup report, fetched by the id of the reportInfo intent extra, as a list that is
 * loaded once. The list has a header row with institution, date and comments, followed by one row
 * per attached image. Tapping an image row opens DisplayImageActivity over pictureItemList.
 * parseData fills that list in the same order as the image rows, so a row's position indexes it.
 * The delete button asks for confirmation and posts the same id to the delete endpoint; on success
 * the screen returns result code 48 and closes. Each request runs on the io scheduler and its
 * response is handled on the main thread by a new Subscriber.
 */
package com.evvabex.healthy.ui.healthytools;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.ReportBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.photochoser.preview.DisplayImageActivity;
import com.evvabex.healthy.photochoser.preview.PictureItem;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportDetailActivity extends Main implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent. Its id is the only value sent to both the detail and
     * the delete request, so it must be in place before loadData or deleteReportById runs.
     */
    private UserInfoBean reportInfo;

    private NormalHListAdapter listAdapter;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;

    /**
     * Image list handed to the viewer, where index i matches the image row whose position is i.
     */
    List<PictureItem> pictureItemList = new ArrayList<>();

    private boolean isPullDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = ((TextView) findViewById(R.id.titleTxt));
        textView.setText("体检报告");

        // The extra is cast to UserInfoBean, so the caller must put an object of that type under
        // reportInfo.
        reportInfo = (UserInfoBean) getIntent().getSerializableExtra("reportInfo");
        initViews();

        // Called after initViews so that listAdapter exists when the response arrives.
        loadData();
    }

    private void loadData() {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // On request failure, null goes to the adapter, as it does when the response has
                // no data object.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int code = jsonObject.optInt("errno");
                    // A nonzero errno leaves the list as it is.
                    if (code == 0) {
                        parseData(jsonObject.optJSONObject("data"));
                    }
                }
            }
        };

        // The detail request carries only the report id, sent as a string.
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.MY_REPORT_DETAIL_URL)
                .params("id", String.valueOf(reportInfo.id))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());
        // The network work runs on io and the response is handled on the main thread, where the
        // adapter is updated.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        Observable<JSONObject> observable = RetrofitUtils.flatStrResponse(stringResponse.body());
                        //在main线程进行
                        observable.subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONObject data) {
        if (data == null) {
            listAdapter.addAll(null);
        } else {
            // For example, with three entries in files the adapter gets four items: the header,
            // then image rows with position 0, 1 and 2. pictureItemList gains three PictureItems
            // in that same order.
            JSONArray imageUrls = data.optJSONArray("files");
            int len = imageUrls.length();
            List<BaseBean> list = new ArrayList<>();
            ReportBean item = new ReportBean();
            // styleType 40 marks the header row and 41 marks image rows, the only type the click
            // handler acts on.
            item.styleType = 40;
            // Each header field is shown with a fixed label put in front of the server value.
            item.institution = "体检机构：" + data.optString("institution");
            item.reportDate = "体检时间：" + data.optString("reportDate");
            item.comments = "描述：" + data.optString("comments");

            list.add(item);

            for (int i = 0; i < len; i++) {
                item = new ReportBean();
                JSONObject obj = imageUrls.optJSONObject(i);
                item.styleType = 41;
                // position indexes pictureItemList and not the adapter, where the same row sits
                // one place later because of the header.
                item.position = i;
                item.imagePath = obj.optString("imagePath");

                PictureItem pic = new PictureItem();
                pic.originalPic = item.imagePath;
                // One PictureItem per image row, with the image path as originalPic.
                pictureItemList.add(pic);
                list.add(item);
            }
            listAdapter.addAll(list);
        }

    }

    private void deleteReportById() {
        // Delete follows the same request pattern as loadData with its own subscriber, and only a
        // response with errno 0 has any effect.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int code = jsonObject.optInt("errno");
                    if (code == 0) {
                        MToastTool.info("删除成功");
                        // Result code 48 tells the launching screen the report was removed. finish
                        // then closes this screen on the deleted report.
                        setResult(48);
                        finish();
                    }
                }
            }
        };

        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.MY_REPORT_DELETE_URL)
                .params("id", String.valueOf(reportInfo.id))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        Observable<JSONObject> observable = RetrofitUtils.flatStrResponse(stringResponse.body());
                        //在main线程进行
                        observable.subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // No refresh or load-more listener is set, because the detail is fetched only once, from
        // onCreate.
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);


        // The empty states show a prompt to add content, and the load-more and no-more footers are
        // hidden because this list never pages.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容，赶快去添加吧");
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容，赶快去添加吧");
            }

            @Override
            public void configureLoadMoreView(View view) {
                super.configureLoadMoreView(view);
                view.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView(View view) {
                super.configureNoMoreView(view);
                view.setVisibility(View.GONE);
            }
        });

        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, RecyclerView.ViewHolder holder, Object object, int position) {
                // object is the tapped item; a null object or the header row (styleType 40) does
                // nothing.
                if (object != null) {
                    ReportBean bean = (ReportBean) object;
                    if (bean.styleType == 41) {
                        Intent intent = new Intent(ReportDetailActivity.this, DisplayImageActivity.class);
                        // The whole picture list goes to the viewer together with the tapped row's
                        // index.
                        intent.putExtra("image_url_array", (Serializable) pictureItemList);
                        intent.putExtra("image_list_index", bean.position);
                        // The tapped view's window coordinates are stored on its PictureItem with
                        // Y raised by 25dp in pixels. For example, if dip2px(25) returns 75, a
                        // view at window y 600 is stored as 525.
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        pictureItemList.get(bean.position).imageViewX = location[0];
                        pictureItemList.get(bean.position).imageViewY = location[1] - MiscUtil.dip2px(25);

                        startActivity(intent);

                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object object, int position) {
                // The long press is consumed and does nothing else.
                return true;
            }
        });
    }


    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        // The delete button only opens a confirmation dialog; the request is sent from its
        // positive button.
        findViewById(R.id.deleteReportBtn).setOnClickListener(this);

        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id ==  R.id.deleteReportBtn) {
            //删除体检报告
            new AlertDialog.Builder(this).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The delete request is started and the dialog dismissed, but the activity
                    // closes only once the server answers with errno 0.
                    deleteReportById();
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel only closes the dialog.
                    dialogInterface.dismiss();
                }
            }).setMessage("确定要这份体检报告么？").setTitle("温馨提示").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads the detail only when both the request and result codes are 48, the same code
        // deleteReportById sets as its result.
        if(48 == requestCode &&
                48 == resultCode) {
            isPullDown = true;
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


}
