/*
 * Lets the user enter values for health measurement types defined by the server, on a chosen date,
 * and upload them. initData sets the date to today and fetches the type list. parseData fills
 * dataList, the list RecordDataAdapter displays. The date dialog updates selectorDateline and
 * rejects future dates. On okBtn, check joins the filled values into one string, and doSave posts
 * it; on success doSave sets result 0x22 and finishes. Dates are compared as yyyyMMdd numbers.
 */
package com.evvabex.healthy.ui.healthytools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.model.CalendarDate;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.healthytools.data.RecordItemBean;
import com.evvabex.healthy.ui.healthytools.views.RecordDataAdapter;
import com.evvabex.healthy.views.dialog.DialogWheelYearMonthDay;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecordHealthyDataActivity extends Main implements View.OnClickListener {

    TextView recordTimeTv;
    RecyclerView mRecyclerView;
    RecordDataAdapter recordDataAdapter;
    /**
     * This same list instance is given to RecordDataAdapter, so parseData appends to it and then
     * only needs to notify the adapter.
     */
    private ArrayList<RecordItemBean> dataList = new ArrayList<>();
    DialogWheelYearMonthDay dialogWheelYearMonthDay;
    private long todayDateline;  // 当前时间的年月日
    private long selectorDateline;  // 0~9999-00~99-00~99

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("健康数据记录");
        initViews();

        initData();
    }

    private void initData() {

        CalendarDate today = new CalendarDate();
        int year = today.getYear();
        int month = today.getMonth();
        int day = today.getDay();
        // Month 3 and day 7 add 307 to year*10000, so any later day always gives a larger number.
        todayDateline = year * 10000 + month * 100 + day;
        selectorDateline = todayDateline;  // yyyyMMdd 形式的数字

        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        builder.append(month > 9 ? month : "0"+month);   // 每次初始的时候都是显示的当前时间，非用户选择的时间
        builder.append("-");
        builder.append(day > 9 ? day : "0"+day);
        recordTimeTv.setText(builder.toString());

        // 获取健康数据记录的类型列表
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            // A failed type-list request is ignored, and the list stays empty.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errnoCode = jsonObject.optInt("errno");
                    if (errnoCode == 0) {
                           JSONArray dataArr = jsonObject.optJSONArray("data");
                           parseData(dataArr);
                    }
                }
            }
        };

        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.HEALTHY_DATA_RECORD_TYPELIST_URL)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));

    }

    private void parseData(JSONArray array) {
        // A missing or empty array returns without notifying the adapter.
        int length = array!=null ? array.length() : 0;
        if (length==0) {
            return;
        }

        for (int i=0;i<length;i++) {
            JSONObject item = array.optJSONObject(i);
            RecordItemBean bean = new RecordItemBean();
            bean.title = item.optString("typeName");
            bean.unit = item.optString("unit");   // 单位
            // This id is what check sends as the typeId of the row.
            bean.id = item.optInt("id");
            String minRefVal = item.optString("minVal");
            String maxRefVal = item.optString("maxVal");
            // The range hint appears only when both bounds are non-empty; optString yields an
            // empty string for a missing key. For example, min 3.9, max 6.1 and unit mmol/L give
            // 正常值标准3.9~6.1(mmol/L).
            if (!TextUtils.isEmpty(minRefVal) && !TextUtils.isEmpty(maxRefVal)) {

                StringBuilder builder = new StringBuilder();
                builder.append("正常值标准");
                builder.append(minRefVal);
                builder.append("~");
                builder.append(maxRefVal);
                builder.append("(").append(bean.unit).append(")");
                bean.hint = builder.toString();
            }else {
                bean.hint = "请填写";
            }
            // Rows are appended, not replaced; initData runs once per onCreate, so the list is
            // filled once.
            dataList.add(bean);
        }

        recordDataAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.recordTimeRl).setOnClickListener(this);

        recordTimeTv = findViewById(R.id.recordTimeTv);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        recordDataAdapter = new RecordDataAdapter(dataList, this);
        mRecyclerView.setAdapter(recordDataAdapter);
    }

    private void showTimeDialog() {
        // The dialog and its confirm listener are created on first use and reused on later calls.
        if (dialogWheelYearMonthDay == null) {
            dialogWheelYearMonthDay = new DialogWheelYearMonthDay(this);
            dialogWheelYearMonthDay.setFullScreenWidth();

            dialogWheelYearMonthDay.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectormonth = dialogWheelYearMonthDay.getSelectorMonth();
                    int selectoryear = dialogWheelYearMonthDay.getSelectorYear();
                    String selectorday = dialogWheelYearMonthDay.getSelectorDay();
                    String selectortime = selectoryear + "-" + selectormonth + "-" + selectorday;

                    // The picked month and day strings are parsed with 0 as the fallback argument,
                    // then combined in the same yyyyMMdd form as todayDateline.
                    int month = MiscUtil.parseInt(selectormonth, 0);
                    int day = MiscUtil.parseInt(selectorday, 0);
                    long currentdateline = selectoryear * 10000 + month * 100 + day;

                    // 校验选择的日期不能晚于当前日期，否则toast提醒用户
                    if (currentdateline > todayDateline) {
                        // A future date keeps the dialog open and changes neither selectorDateline
                        // nor the label.
                        MToastTool.error("不可以选择未来时间哦~");
                    }else {
                        // The accepted date becomes the date stamped on every value in check, and
                        // the label shows the picked strings.
                        selectorDateline = currentdateline;
                        recordTimeTv.setText(selectortime);
                        dialogWheelYearMonthDay.dismiss();
                    }

                }
            });

        }

        dialogWheelYearMonthDay.show();
    }

    // 拼接已填写字段的提交数据
    // 若所有字段都为空，则返回null
    private String check() {

       // Reads the adapter's list, whose items carry the value entered for each row; this local
       // shadows the field of the same name.
       ArrayList<RecordItemBean>  dataList = recordDataAdapter.getDataList();
       int len = dataList.size();
        StringBuilder builder = new StringBuilder();
       for (int i=0;i<len;i++) {
           RecordItemBean itemBean = dataList.get(i);

           String value = itemBean.value;
           // Rows with no value are skipped. For date D, a row with id 1 and value 5.2 plus a row
           // with id 3 and value 120 give D,1,5.2;D,3,120; keeping the trailing semicolon.
           if (!TextUtils.isEmpty(value)){
                //格式为  日期(同一时间提交多条数据使用同一个日期),typeId,value;日期,typeId,value;
               builder.append(selectorDateline);
               builder.append(",");
               builder.append(itemBean.id);
               builder.append(",");
               builder.append(itemBean.value);
               builder.append(";");
           }
       }

       // Returns null when no row has a value, which onClick catches through TextUtils.isEmpty.
       return builder.length() == 0 ? null:builder.toString();
    }

    // 提交健康数据
    private void doSave(String data) {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            // Upload failures are ignored, and the screen stays open.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errnoCode = jsonObject.optInt("errno");
                    if (errnoCode == 0) {
                        MToastTool.info("数据上传成功！");
                        // Result 0x22 tells the calling screen that data was saved.
                        setResult(0x22);
                        finish();
                    }
                }
            }
        };

        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.HEALTHY_DATA_RECORD_SAVE_URL)
                .params("data", data)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();

        }else if (id == R.id.okBtn) {
            // 提交健康数据
            if (dataList.size() != 0) {
                // Reached only after the type list has loaded; with no types, okBtn does nothing
                // and shows no message.
                String saveCmdParams = check();
                if (TextUtils.isEmpty(saveCmdParams)) {
                    MToastTool.error("请填写健康数据后再提交！");
                }else {
                    doSave(saveCmdParams);
                }
            }


        }else if (id == R.id.recordTimeRl) {
            // 选择时间
            showTimeDialog();

        }


    }
}
