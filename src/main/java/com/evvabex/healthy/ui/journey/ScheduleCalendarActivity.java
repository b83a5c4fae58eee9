/*
 * Lets the user book or reschedule a health-check appointment by choosing a day on a paged
 * calendar and filling a list of rows: person, ID number, phone, city, branch, report mode and,
 * for courier delivery, three recipient rows. onCreate reads the order extras and builds the
 * calendar. The appointment data is then fetched once, and parseReserveData fills the row list and
 * the city-to-branch cache. Pickers and edit dialogs write their results into fields and rows that
 * reserve() later reads. planTypeValue 1 marks a reschedule, which sends reservationId and
 * preselects the old city, branch, report mode and date.
 */
package com.evvabex.healthy.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.journey.views.JourneyEventBean;
import com.evvabex.healthy.ui.journey.views.MakeAppointmentEventAdapter;
import com.evvabex.healthy.ui.shopping.ProductDetailActivity;
import com.evvabex.healthy.views.calendar.CalendarDayView;
import com.evvabex.healthy.views.dialog.DialogEditSureCancle;
import com.evvabex.healthy.views.dialog.DialogWheelRichTxt;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelItem;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 日历预约
 */
public class ScheduleCalendarActivity extends Main implements View.OnClickListener {
    MonthPager monthPager;
    TextView textViewYearDisplay;
    TextView textViewMonthDisplay;
    private RecyclerView mRecyclerView;
    TextView backToday;
    TextView scrollSwitch;
    TextView nextMonthBtn;
    TextView lastMonthBtn;
    CoordinatorLayout content;

    /**
     * Replaced with the adapter's pager list whenever a page is selected; it is only read inside
     * that callback.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private CalendarViewAdapter calendarAdapter;

    /**
     * Guards onWindowFocusChanged, so the calendar is folded to week view only on the first focus
     * and not on every return to this screen.
     */
    private boolean initiated = false;
    private CalendarDate currentDate;
    private OnSelectDateListener onSelectDateListener;

    /**
     * Values typed into the phone and ID dialogs; when non-empty they take priority over the
     * picked person's own values.
     */
    String userMobile, userIdentify;
    /**
     * Built by initEvent but kept out of dataList until courier delivery is chosen;
     * replaceAddressEvents adds or removes these three rows as one block at indexes 6 to 8.
     */
    JourneyEventBean addressEvent, addresseeNameEvent, addresseePhoneEvent;
    /**
     * 1 means reschedule (title "改约", request sends reservationId); any other value, default 0,
     * means a new booking using cardNo and orderNo.
     */
    private int planTypeValue;

    private List<JourneyEventBean> dataList = new ArrayList<>();//预约信息列表
    MakeAppointmentEventAdapter eventAdapter;

    private UserInfoBean mUserInfo;

    //查询接口参数
    private String orderNo;
    private String cardNo;
    private String reserveType;
    private String productId;
    private String productName;
    private String reservationId;

    /**
     * Index into cityDataList and key into cityMapHospitalArray. It stays 0 unless a reschedule
     * matches the old city or the user picks one, so the first city is preselected.
     */
    private int cityPosition = 0;
    private List<WheelItem> cityDataList = new ArrayList<>();
    private List<WheelItem> hospitalDataList = new ArrayList<>();
    /**
     * Maps each city's index in cityDataList to the branches parsed for it; showBranchCourts reads
     * the entry for cityPosition.
     */
    private SparseArray<List<WheelItem>> cityMapHospitalArray = new SparseArray<>();
    /**
     * The chosen branch. Its id becomes institutionId in the booking, and its position is its
     * index within its city's list, used to preselect the branch picker. Cleared when the city
     * changes.
     */
    private WheelItem currentHospitalData;

    private List<WheelItem> reportDataList = new ArrayList<>();//体检报告领取方式
    private int reportModeValue = 0;//0 电子报告; 1纸质报告快递; 2纸质报告自取

    private TextView productNameTv, scheduleTipTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extra gives 0, so the screen runs as a new booking unless the caller passes 1.
        planTypeValue = getIntent().getIntExtra("planTypeValue", 0);

        TextView titleTxt = findViewById(R.id.titleTxt);
        if (1 == planTypeValue) {
            titleTxt.setText("改约");
        } else {
            titleTxt.setText("选择时间和分院");
        }

        orderNo = getIntent().getStringExtra("orderNo");
        cardNo = getIntent().getStringExtra("cardNo");
        reserveType = getIntent().getStringExtra("reserveType");

        productId = getIntent().getStringExtra("productId");
        productName = getIntent().getStringExtra("productName");
        reservationId = getIntent().getStringExtra("reservationId");

        initPage();
    }

    /**
     * The order of calls matters. initCalendarView creates calendarAdapter, which
     * refreshMonthPager and the toolbar listeners use, so those two calls must come after it. The
     * network query comes last because its callback fills the list.
     */
    private void initPage() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);
        content = findViewById(R.id.content);
        monthPager = findViewById(R.id.calendar_view);
        monthPager.setViewheight(MiscUtil.dip2px(270));
        textViewYearDisplay = findViewById(R.id.show_year_view);
        textViewMonthDisplay = findViewById(R.id.show_month_view);
        mRecyclerView = findViewById(R.id.list);
        backToday = findViewById(R.id.back_today_button);
        scrollSwitch = findViewById(R.id.scroll_switch);

        nextMonthBtn = findViewById(R.id.next_month);
        lastMonthBtn = findViewById(R.id.last_month);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Sets currentDate and the year and month labels before the calendar exists, so a booking
        // date is never null even if no day is tapped.
        initCurrentDate();
        initCalendarView();
        // An empty string skips date parsing and resets the calendar to the base date; a
        // reschedule calls this again with the old reserve date once the response arrives.
        refreshMonthPager("");
        initToolbarClickListener();

        productNameTv = findViewById(R.id.productNameTv);
        productNameTv.setText("产品名称：" + productName);
        scheduleTipTxt = findViewById(R.id.scheduleTipTxt);

        // The row list and its adapter are built only when this response succeeds, so eventAdapter
        // stays null until then.
        queryCityAndBranchCourts();
    }

    /**
     * 初始化日程数据
     *
     * @param userName     体检人
     * @param userIdentify 身份证
     * @param userMobile   电话
     */
    private void initEvent(String userName, String userIdentify, String userMobile) {
        // Rebuilds the six base rows at fixed indexes: 0 person, 1 ID, 2 phone, 3 city, 4 branch,
        // 5 report mode. Every handler below addresses rows by these indexes, so this order must
        // not change.
        dataList.clear();

        JourneyEventBean personEvent = new JourneyEventBean();
        // When the order already names a person, row 0 is locked with canClick false, so the
        // person picker cannot replace them. Otherwise the row invites a choice.
        if (TextUtils.isEmpty(userName)) {
            personEvent.title = "选择体检人";
            personEvent.subTitle = "请选择";
            personEvent.canClick = true;
            personEvent.eventId = 0;
        } else {
            personEvent.title = "体检人";
            personEvent.subTitle = userName;
            personEvent.canClick = false;
            personEvent.eventId = 0;
        }

        JourneyEventBean identifyEvent = new JourneyEventBean();
        identifyEvent.title = "身份证号";
        if (TextUtils.isEmpty(userIdentify)) {
            identifyEvent.subTitle = "请填写";
        } else {
            identifyEvent.subTitle = userIdentify;
        }
        identifyEvent.canClick = true;
        identifyEvent.eventId = 5;

        JourneyEventBean mobileEvent = new JourneyEventBean();
        mobileEvent.title = "体检人电话";
        if (TextUtils.isEmpty(userMobile)) {
            mobileEvent.subTitle = "请填写";
        } else {
            mobileEvent.subTitle = userMobile;
        }
        mobileEvent.canClick = true;
        mobileEvent.eventId = 6;

        JourneyEventBean cityEvent = new JourneyEventBean();
        cityEvent.title = "选择地区";
        cityEvent.subTitle = "请选择";
        cityEvent.canClick = true;
        cityEvent.eventId = 1;

        JourneyEventBean branchEvent = new JourneyEventBean();
        branchEvent.title = "选择分院";
        branchEvent.subTitle = "请选择";
        branchEvent.canClick = false;
        branchEvent.eventId = 2;

        JourneyEventBean reportModeEvent = new JourneyEventBean();
        reportModeEvent.title = "体检报告形式";
        reportModeEvent.subTitle = "电子报告";
        reportModeEvent.canClick = false;
        reportModeEvent.eventId = 3;

        dataList.add(personEvent);
        dataList.add(identifyEvent);
        dataList.add(mobileEvent);
        dataList.add(cityEvent);
        dataList.add(branchEvent);
        dataList.add(reportModeEvent);

        // A new adapter is attached on each call; the click listener is set on that instance, so
        // it must be attached again whenever the adapter is replaced.
        eventAdapter = new MakeAppointmentEventAdapter();
        eventAdapter.setDataList(dataList);
        mRecyclerView.setAdapter(eventAdapter);

        eventAdapter.setmOnItemClickListener(new MakeAppointmentEventAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatch goes by list position, not eventId, and the two differ (the ID row has
                // eventId 5 but sits at position 1). Positions 6 to 8 can be clicked only while
                // the courier rows are in the list. Row 0 is the only one that checks canClick.
                // Rows 3 and 4 need a non-empty city list.
                if (position == 0) {
                    if (dataList.get(0).canClick) {
                        Intent goMedicalPersonActivity = new Intent(ScheduleCalendarActivity.this, SelectMedicalPersonActivity.class);
                        // Request code 66 is matched in onActivityResult, which also expects
                        // result code 66 from the picker.
                        startActivityForResult(goMedicalPersonActivity, 66);
                    }
                } else if (position == 3) {
                    if (cityDataList.size() > 0) {
                        showCity();
                    }
                } else if (position == 4) {
                    if (cityDataList.size() > 0) {
                        showBranchCourts();
                    }
                } else if (position == 1) {
                    completionUserIdentifyDialog();
                } else if (position == 2) {
                    completionUserMobileDialog();
                } else if (position == 5) {
                    showReportMode();
                } else if (position == 6) {
                    completionAddressDialog();
                } else if (position == 7) {
                    completionAddresseeNameDialog();
                } else if (position == 8) {
                    completionAddresseePhoneDialog();
                }
            }
        });

        // Defaults for the courier rows; in a reschedule with reportType "1", parseReserveData
        // replaces these subtitles with the stored recipient data.
        addressEvent = new JourneyEventBean();
        addressEvent.title = "收件地址";
        addressEvent.subTitle = "请填写";
        addressEvent.canClick = true;
        addressEvent.eventId = 7;
        addresseeNameEvent = new JourneyEventBean();
        addresseeNameEvent.title = "收件人";
        addresseeNameEvent.subTitle = "请填写";
        addresseeNameEvent.canClick = true;
        addresseeNameEvent.eventId = 8;
        addresseePhoneEvent = new JourneyEventBean();
        addresseePhoneEvent.title = "收件人电话";
        addresseePhoneEvent.subTitle = "请填写";
        addresseePhoneEvent.canClick = true;
        addresseePhoneEvent.eventId = 9;
    }

    //查询用户信息、地区信息
    private void queryCityAndBranchCourts() {
        // One subscriber handles both the parsed result and transport errors. A failure closes the
        // screen, because the lists it would fill stay empty.
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                finish();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        parseReserveData(jsonObject.optJSONObject("data"));
                    } else {
                        // A non-zero errno closes the screen without calling parseReserveData; a
                        // null object is ignored, which leaves the screen open with no rows.
                        finish();
                    }
                }
            }
        };
        HttpParams params = new HttpParams();
        params.put("reserveType", reserveType);
        // A reschedule is looked up by reservation ID; a new booking by card and order number.
        // reserveType is sent in both cases.
        if (1 == planTypeValue) {
            params.put("reservationId", reservationId);
        } else {
            params.put("cardNo", cardNo);
            params.put("orderNo", orderNo);
        }
        // The request runs on an IO thread and results are delivered on the main thread, so the
        // subscriber may touch views and dataList directly.
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_TORESERVE_URL)
                .params(params)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // The raw body is turned into a JSONObject stream and handed to the shared
                        // subscriber; request errors reach the same subscriber through
                        // newErrorAction.
                        RetrofitUtils.flatStrResponse(stringResponse.body())
                                .subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Expects data to hold orderVo and a non-empty citys array, because
     * cityDataList.get(cityPosition) is read after the loop. It must run after initEvent has built
     * the rows, which it does itself at its start.
     */
    private void parseReserveData(JSONObject obj) {
        JSONObject orderVo = obj.optJSONObject("orderVo");

        // A person object exists only when the order carries a name. Otherwise mUserInfo stays
        // null until the picker returns one, and checkReserveInfo blocks booking.
        if (!TextUtils.isEmpty(orderVo.optString("name"))) {
            mUserInfo = new UserInfoBean();
            mUserInfo.userName = orderVo.optString("name");
            mUserInfo.userIdentity = orderVo.optString("identify");
            mUserInfo.userMobile = orderVo.optString("mobile");
            mUserInfo.userSex = orderVo.optString("sex");
        }

        // Called with the same name that decided the line above, so row 0 is locked exactly when
        // mUserInfo was filled here.
        initEvent(orderVo.optString("name"), orderVo.optString("identify"), orderVo.optString("mobile"));

        String oldCity = orderVo.optString("city");
        String oldInstitutionId = orderVo.optString("institutionId");
        String oldInstitutionName = orderVo.optString("institutionName");
        //地区
        JSONArray citys = obj.optJSONArray("citys");
        // Each city becomes a wheel item whose position is its index i, and its branches are
        // cached under the same i. For example, the third city has position 2, and its branches
        // are at cityMapHospitalArray.get(2).
        int length = citys.length();
        for (int i = 0; i < length; i++) {
            JSONObject dataObj = citys.optJSONObject(i);
            WheelItem cityItem = new WheelItem();
            cityItem.title = dataObj.optString("city");
            cityItem.position = i;
            cityDataList.add(cityItem);
            //分院
            JSONArray institutions = dataObj.optJSONArray("institutions");
            int hospitalLength = institutions.length();
            List<WheelItem> tempDataList = new ArrayList<>();
            for (int j = 0; j < hospitalLength; j++) {
                JSONObject hospitalObj = institutions.optJSONObject(j);
                WheelItem hospitalItem = new WheelItem();
                hospitalItem.title = hospitalObj.optString("name");
                hospitalItem.name = hospitalObj.optString("address");
                hospitalItem.id = hospitalObj.optString("id");
                // The position is j within this city only, so it is valid as a preselection index
                // only in this city's branch wheel.
                hospitalItem.position = j;
                tempDataList.add(hospitalItem);

                //改约的时候，默认上次的分院信息
                if (1 == planTypeValue && TextUtils.equals(oldInstitutionId, hospitalItem.id)) {
                    currentHospitalData = hospitalItem;
                }
            }
            //改约的时候，默认上次的地区信息
            if (1 == planTypeValue && TextUtils.equals(oldCity, cityItem.title)) {
                cityPosition = i;
            }
            //缓存分院
            cityMapHospitalArray.put(i, tempDataList);
        }

        scheduleTipTxt.setText(obj.optString("tips"));//温馨提示

        //默认地区信息
        dataList.get(3).result = cityDataList.get(cityPosition).title;
        // A branch is shown and unlocked only if the old institution ID matched some parsed
        // branch; otherwise row 4 stays empty and the user must pick again.
        if (1 == planTypeValue && null != currentHospitalData) {
            dataList.get(4).result = currentHospitalData.title;
            dataList.get(4).canClick = true;
        }

        if (planTypeValue == 1) {
            String reportType = orderVo.optString("reportType");//领取方式
            // "1" sets courier mode, copies the old recipient into both the fields and the
            // delivery rows, and adds those rows. "2" sets self-pickup.
            if (TextUtils.equals("1", reportType)) {
                dataList.get(5).result = "纸质报告快递";

                reportModeValue = 1;
                addressValue = orderVo.optString("recipientAddress");
                addresseeNameValue = orderVo.optString("recipient");
                mobileValue = orderVo.optString("recipientMobile");
                addressEvent.subTitle = addressValue;
                addresseeNameEvent.subTitle = addresseeNameValue;
                addresseePhoneEvent.subTitle = mobileValue;

                // Adds the recipient rows after the values are copied in, so they appear already
                // filled; calling it when they are present does nothing.
                replaceAddressEvents(0);
            } else if (TextUtils.equals("2", reportType)) {
                dataList.get(5).result = "纸质报告自取";
                reportModeValue = 2;
            }

            //改约，默认选中原预约日期
            String reserveDate = orderVo.optString("reserveDate");//原预约时间
            // Moves the calendar and currentDate to the stored date, so submitting without tapping
            // a day keeps the old date.
            refreshMonthPager(reserveDate);//刷新默认日历显示
        }

        // One refresh covers every row change made above, including those made before the rows
        // were added.
        eventAdapter.notifyDataSetChanged();
    }

    //地区
    DialogWheelRichTxt cityDialogWheel;

    /**
     * The dialog is built once and reused. Its confirm handler reads cityPosition and dataList at
     * click time, so later changes to either are picked up.
     */
    private void showCity() {
        if (cityDialogWheel == null) {
            cityDialogWheel = new DialogWheelRichTxt(this, cityDataList);
            cityDialogWheel.setFullScreen();
            cityDialogWheel.setCancelable(true);
            cityDialogWheel.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityDialogWheel.dismiss();
                    WheelItem data = cityDialogWheel.getCurrentItem();
                    if (null != data) {
                        // Switching to a different city invalidates the branch, because branch
                        // positions are only valid inside one city. Picking the same city keeps
                        // it.
                        if (cityPosition != data.position) {
                            currentHospitalData = null;
                            dataList.get(4).result = null;
                        }
                        cityPosition = data.position;
                        dataList.get(3).result = data.title;
                        // Choosing any city unlocks the branch row.
                        dataList.get(4).canClick = true;

                        eventAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        cityDialogWheel.setCurrentPosition(cityPosition);
        cityDialogWheel.show();
    }

    //分院选择
    private DialogWheelRichTxt hospitalDialogWheel;

    /**
     * Each call refills hospitalDataList with the current city's branches. The list object given
     * to the dialog is refilled in place, not replaced, so the city chosen now decides the
     * branches offered.
     */
    private void showBranchCourts() {
        hospitalDataList.clear();
        hospitalDataList.addAll(cityMapHospitalArray.get(cityPosition));

        if (hospitalDialogWheel == null) {
            hospitalDialogWheel = new DialogWheelRichTxt(this, hospitalDataList);
            hospitalDialogWheel.setFullScreen();
            hospitalDialogWheel.setCancelable(true);
            hospitalDialogWheel.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hospitalDialogWheel.dismiss();
                    WheelItem data = hospitalDialogWheel.getCurrentItem();
                    if (null != data) {
                        currentHospitalData = data;
                        dataList.get(4).result = data.title;

                        eventAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Preselects the branch from its in-city position, or the first branch when none is chosen
        // yet or the city changed.
        if (null != currentHospitalData) {
            hospitalDialogWheel.setCurrentPosition(currentHospitalData.position);
        } else {
            hospitalDialogWheel.setCurrentPosition(0);
        }
        hospitalDialogWheel.show();
    }

    //报告领取形式
    private DialogWheelRichTxt reportDialogWheel;

    private void showReportMode() {
        // The three choices are built only on the first call. Their positions 0, 1 and 2 equal the
        // reportModeValue codes, which the confirm handler copies straight across.
        if (reportDataList.size() == 0) {
            WheelItem item1 = new WheelItem();
            item1.title = "电子报告";
            item1.id = "0";
            item1.position = 0;

            WheelItem item2 = new WheelItem();
            item2.title = "纸质报告快递";
            item2.id = "1";
            item2.position = 1;

            WheelItem item3 = new WheelItem();
            item3.title = "纸质报告自取";
            item3.id = "2";
            item3.position = 2;

            reportDataList.add(item1);
            reportDataList.add(item2);
            reportDataList.add(item3);
        }

        if (null == reportDialogWheel) {
            reportDialogWheel = new DialogWheelRichTxt(this, reportDataList);
            reportDialogWheel.setFullScreen();
            reportDialogWheel.setCancelable(true);
            reportDialogWheel.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDialogWheel.dismiss();
                    WheelItem data = reportDialogWheel.getCurrentItem();
                    if (null != data) {
                        dataList.get(5).result = data.title;
                        eventAdapter.notifyDataSetChanged();

                        // Setting the mode before changing the rows keeps the invariant that
                        // reportModeValue 1 implies rows 6 to 8 exist.
                        reportModeValue = data.position;

                        if (data.position == 0) {//隐藏收件地址信息
                            replaceAddressEvents(1);
                        } else if (data.position == 1) {//显示收件地址信息
                            // Courier mode adds the recipient rows and opens the combined address
                            // dialog at once, so the user fills all fields in one step.
                            replaceAddressEvents(0);

                            completionExpressInfo();
                        } else if (data.position == 2) {//隐藏收件地址信息
                            replaceAddressEvents(1);
                        }
                    }
                }
            });
        }
        reportDialogWheel.show();
    }

    //电子报告领取邮箱
    private DialogEditSureCancle emailDialog;
    private String emailValue;

    /**
     * Built once and not cancelable by touch. Confirm stores the typed text in emailValue; cancel
     * leaves the previous value.
     */
    private void completionEmail() {
        if (emailDialog == null) {
            emailDialog = new DialogEditSureCancle(this);
            emailDialog.setCancelable(false);
            emailDialog.getTitleView().setText("收取电子报告的邮箱");
            emailDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailDialog.dismiss();
                }
            });
            emailDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailValue = emailDialog.getEditText().getText().toString();
                    emailDialog.dismiss();
                }
            });
        }
        emailDialog.show();
    }

    //电子报告领取地址
    private DialogEditSureCancle addressDialog;
    private String addressValue;

    /**
     * Edits only the address and writes it to row 6. This opens from a click on position 6, which
     * exists only while the courier rows are shown.
     */
    private void completionAddressDialog() {
        if (addressDialog == null) {
            addressDialog = new DialogEditSureCancle(this);
            addressDialog.setCancelable(false);
            addressDialog.getTitleView().setText("收取电子报告的地址");
            addressDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressDialog.dismiss();
                }
            });
            addressDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressValue = addressDialog.getEditText().getText().toString();
                    dataList.get(6).result = addressValue;
                    eventAdapter.notifyDataSetChanged();

                    addressDialog.dismiss();
                }
            });
        }
        // Reopening shows the last confirmed text. An empty value leaves whatever the field held
        // before.
        if (!TextUtils.isEmpty(addressValue)) {
            addressDialog.getEditText().setText(addressValue);
        }
        addressDialog.show();
    }

    //电子报告领取收件人
    private DialogEditSureCancle addresseeNameDialog;
    private String addresseeNameValue;

    /**
     * Same pattern for the recipient name, written to row 7.
     */
    private void completionAddresseeNameDialog() {
        if (addresseeNameDialog == null) {
            addresseeNameDialog = new DialogEditSureCancle(this);
            addresseeNameDialog.setCancelable(false);
            addresseeNameDialog.getTitleView().setText("收取电子报告的联系人");
            addresseeNameDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addresseeNameDialog.dismiss();
                }
            });
            addresseeNameDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addresseeNameValue = addresseeNameDialog.getEditText().getText().toString();
                    dataList.get(7).result = addresseeNameValue;
                    eventAdapter.notifyDataSetChanged();

                    addresseeNameDialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(addresseeNameValue)) {
            addresseeNameDialog.getEditText().setText(addresseeNameValue);
        }
        addresseeNameDialog.show();
    }

    //电子报告领取收件人电话
    private DialogEditSureCancle addresseePhoneDialog;
    private String mobileValue;

    /**
     * Same pattern for the recipient phone, written to row 8. The input type is set once when the
     * dialog is built.
     */
    private void completionAddresseePhoneDialog() {
        if (addresseePhoneDialog == null) {
            addresseePhoneDialog = new DialogEditSureCancle(this);
            addresseePhoneDialog.setCancelable(false);
            addresseePhoneDialog.getTitleView().setText("收取电子报告的联系人电话");
            addresseePhoneDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addresseePhoneDialog.dismiss();
                }
            });
            addresseePhoneDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileValue = addresseePhoneDialog.getEditText().getText().toString();
                    dataList.get(8).result = mobileValue;
                    eventAdapter.notifyDataSetChanged();

                    addresseePhoneDialog.dismiss();
                }
            });
            addresseePhoneDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!TextUtils.isEmpty(mobileValue)) {
            addresseePhoneDialog.getEditText().setText(mobileValue);
        }
        addresseePhoneDialog.show();
    }

    //用户电话
    private DialogEditSureCancle userMobileDialog;

    /**
     * Edits the person's phone for row 2 and also updates mUserInfo, because reserve() sends
     * mUserInfo.userMobile rather than userMobile.
     */
    private void completionUserMobileDialog() {
        if (userMobileDialog == null) {
            userMobileDialog = new DialogEditSureCancle(this);
            userMobileDialog.setCancelable(false);
            userMobileDialog.getTitleView().setText("体检人联系电话");
            userMobileDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMobileDialog.dismiss();
                }
            });
            userMobileDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMobile = userMobileDialog.getEditText().getText().toString();
                    dataList.get(2).result = userMobile;
                    if (mUserInfo != null) {
                        mUserInfo.userMobile = userMobile;
                    }

                    eventAdapter.notifyDataSetChanged();

                    userMobileDialog.dismiss();
                }
            });
            userMobileDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Prefill order: the typed value first, then the picked person's phone, else whatever text
        // the field already held.
        if (!TextUtils.isEmpty(userMobile)) {
            userMobileDialog.getEditText().setText(userMobile);
        } else if (null != mUserInfo) {
            userMobileDialog.getEditText().setText(mUserInfo.userMobile);
        }
        userMobileDialog.show();
    }

    //用户身份证号
    private DialogEditSureCancle userIdentifyDialog;

    /**
     * Same as the phone dialog, for the ID number in row 1. mUserInfo.userIdentity is the value
     * sent as identify.
     */
    private void completionUserIdentifyDialog() {
        if (userIdentifyDialog == null) {
            userIdentifyDialog = new DialogEditSureCancle(this);
            userIdentifyDialog.setCancelable(false);
            userIdentifyDialog.getTitleView().setText("体检人身份证号码");
            userIdentifyDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userIdentifyDialog.dismiss();
                }
            });
            userIdentifyDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userIdentify = userIdentifyDialog.getEditText().getText().toString();
                    dataList.get(1).result = userIdentify;
                    if (mUserInfo != null) {
                        mUserInfo.userIdentity = userIdentify;
                    }

                    eventAdapter.notifyDataSetChanged();

                    userIdentifyDialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(userIdentify)) {
            userIdentifyDialog.getEditText().setText(userIdentify);
        } else if (null != mUserInfo) {
            userIdentifyDialog.getEditText().setText(mUserInfo.userIdentity);
        }
        userIdentifyDialog.show();
    }

    /**
     * Status 0 shows the recipient rows, any other value hides them. The size checks make both
     * calls idempotent: the 6 base rows grow to 9 only once, and removing index 6 three times
     * turns 9 rows back into 6.
     */
    private void replaceAddressEvents(int status) {
        if (status == 0) {
            if (dataList.size() < 7) {
                dataList.add(addressEvent);
                dataList.add(addresseeNameEvent);
                dataList.add(addresseePhoneEvent);

                eventAdapter.notifyDataSetChanged();
            }
        } else {
            if (dataList.size() > 7) {
                dataList.remove(6);
                dataList.remove(6);
                dataList.remove(6);

                eventAdapter.notifyDataSetChanged();
            }
        }
    }

    private CompletionAddressDialog expressDialog;
    private String postValue;

    /**
     * One dialog collects address, contact, phone and postcode together. It is opened when courier
     * mode is picked and again by checkReserveInfo when any recipient field is empty.
     */
    private void completionExpressInfo() {
        if (expressDialog == null) {
            expressDialog = new CompletionAddressDialog(this);
            expressDialog.setCancelable(false);
            expressDialog.getTitleView().setText("请填写快递地址");
            expressDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expressDialog.dismiss();
                }
            });
            expressDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The four fields are read at confirm time into the same fields the
                    // single-field dialogs use, so either path leaves rows 6 to 8 and the booking
                    // request in step.
                    addressValue = expressDialog.getAddressEditText().getText().toString();
                    addresseeNameValue = expressDialog.getContactEditText().getText().toString();
                    mobileValue = expressDialog.getPhoneEditText().getText().toString();
                    postValue = expressDialog.getPostcodeEditText().getText().toString();

                    dataList.get(6).result = addressValue;
                    dataList.get(7).result = addresseeNameValue;
                    dataList.get(8).result = mobileValue;
                    eventAdapter.notifyDataSetChanged();

                    expressDialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(addressValue)) {
            expressDialog.getAddressEditText().setText(addressValue);
        }
        if (!TextUtils.isEmpty(addresseeNameValue)) {
            expressDialog.getContactEditText().setText(addresseeNameValue);
        }
        // When no recipient phone is known yet, the picked person's phone is offered as the
        // default.
        if (!TextUtils.isEmpty(mobileValue)) {
            expressDialog.getPhoneEditText().setText(mobileValue);
        } else if (mUserInfo != null) {
            expressDialog.getPhoneEditText().setText(mUserInfo.userMobile);
        }
        expressDialog.show();
    }

    /**
     * 提交预约
     */
    private void reserve() {
        // Must run only after checkReserveInfo returns true. Otherwise mUserInfo or
        // currentHospitalData could be null at the dereferences below.
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // Success opens the detail screen for the new reservation ID from data.id.
                        // The from extra tells it whether this was a reschedule ("calendar") or a
                        // new booking ("calendarReserve").
                        MToastTool.info("预约成功!");

                        Intent intent = new Intent(ScheduleCalendarActivity.this, ScheduleDetailActivity.class);
                        intent.putExtra("reservationId", jsonObject.optJSONObject("data").optString("id"));
                        if (planTypeValue == 1) {
                            intent.putExtra("from", "calendar");
                        } else {
                            intent.putExtra("from", "calendarReserve");
                        }
                        startActivity(intent);

                        // Result code 18 lets the screen that started this one detect a finished
                        // booking after finish().
                        setResult(18);

                        finish();
                    }
                }
            }
        };
        HttpParams params = new HttpParams();
        params.put("orderNo", orderNo);
        params.put("cardNo", cardNo);
        // The branch, person and phone values come from the objects the dialogs and pickers
        // updated, not from the row texts.
        params.put("institutionId", currentHospitalData.id);
        params.put("endUser", mUserInfo.userName);
        params.put("mobile", mUserInfo.userMobile);
        params.put("identify", mUserInfo.userIdentity);
        params.put("sex", mUserInfo.sex);
        params.put("reserveType", reserveType);

        if (1 == planTypeValue) {
            params.put("reservationId", reservationId);
        }

        // Builds a year-month-day string with zero-padded month and day. For example, month 3 and
        // day 7 become "03" and "07", while 12 and 25 stay as they are.
        StringBuilder sb = new StringBuilder();
        sb.append(currentDate.getYear());
        int month = currentDate.getMonth();
        sb.append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        int day = currentDate.getDay();
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        params.put("reseveDate", sb.toString());

        // The numeric mode is always sent. Recipient fields are added only for courier delivery
        // (1); electronic (0) and self-pickup (2) send none.
        params.put("reportType", reportModeValue);
        if (reportModeValue == 1) {
            params.put("recipient", addresseeNameValue);
            params.put("recipientAddress", addressValue);
            params.put("recipientMobile", mobileValue);
        }

        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_RESERVE_URL)
                .params(params)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body())
                                .subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Checks run in a fixed order and stop at the first gap, so only one message shows at a time.
     * Missing courier details reopen the express dialog instead of showing a toast. Returns true
     * only when every check passes.
     */
    private boolean checkReserveInfo() {
        boolean hasInput = false;
        if (mUserInfo == null) {
            MToastTool.error("请选择体检人");
        } else if (currentHospitalData == null) {
            MToastTool.error("请选择分院信息");
        } else if (reportModeValue == 1 && (TextUtils.isEmpty(addressValue) || TextUtils.isEmpty(addresseeNameValue) || TextUtils.isEmpty(mobileValue))) {
            completionExpressInfo();
        } else {
            hasInput = true;
        }
        return hasInput;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the person picker's result (request 66 and result 66 with data) is handled; any
        // other result goes straight to the superclass.
        if (66 == requestCode && 66 == resultCode && null != data) {
            mUserInfo = (UserInfoBean) data.getSerializableExtra("selectUserInfo");
            if (mUserInfo != null) {
                // Row 0 shows the chosen name, but it stays clickable, so the user can pick a
                // different person.
                dataList.get(0).result = mUserInfo.userName;
                // The phone and ID rows take the picked person's values only while the user has
                // not typed their own, so typed values win, on screen and in the booking.
                if (TextUtils.isEmpty(userMobile)) {
                    dataList.get(2).result = mUserInfo.userMobile;
                } else {
                    mUserInfo.userMobile = userMobile;
                }
                if (TextUtils.isEmpty(userIdentify)) {
                    dataList.get(1).result = mUserInfo.userIdentity;
                } else {
                    mUserInfo.userIdentity = userIdentify;
                }

                //通知RecycleView刷新
                eventAdapter.notifyDataSetChanged();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //初始化日历
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only once, on the first window focus, and clicks scrollSwitch. The adapter is
        // created in MONTH mode, so that click folds the calendar into week view.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !initiated) {

            initiated = true;

            scrollSwitch.performClick();
        }
    }

    /**
     * Month buttons move the pager one page each way; onPageSelected then updates the labels and
     * currentDate.
     */
    private void initToolbarClickListener() {
        backToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBackToDayBtn();
            }
        });
        scrollSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two modes: from week view it scrolls the list down by the
                // full pager height and shows the month, and otherwise by one cell height and
                // shows only the row returned by getRowIndex.
                if (calendarAdapter.getCalendarType() == CalendarAttr.CalendayType.WEEK) {
                    Utils.scrollTo(content, mRecyclerView, monthPager.getViewHeight(), 200);
                    calendarAdapter.switchToMonth();
                } else {
                    Utils.scrollTo(content, mRecyclerView, monthPager.getCellHeight(), 200);
                    calendarAdapter.switchToWeek(monthPager.getRowIndex());
                }
            }
        });
        nextMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPager.setCurrentItem(monthPager.getCurrentPosition() + 1);
            }
        });
        lastMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPager.setCurrentItem(monthPager.getCurrentPosition() - 1);
            }
        });
    }

    /**
     * Uses the same base date as refreshMonthPager with an empty string, so the labels and
     * currentDate agree before any tap.
     */
    private void initCurrentDate() {
        currentDate = new CalendarDate().modifyWeek(1);
        textViewYearDisplay.setText(currentDate.getYear() + "年");
        textViewMonthDisplay.setText(currentDate.getMonth() + "");
    }

    /**
     * initListener must run first because the listener field's value is passed into the adapter
     * constructor; in the other order the adapter would get null.
     */
    private void initCalendarView() {
        initListener();

        CalendarDayView customDayView = new CalendarDayView(this, R.layout.calendar_custom_day);//使用自定义View
        calendarAdapter = new CalendarViewAdapter(
                this,
                onSelectDateListener,
                CalendarAttr.CalendayType.MONTH,
                customDayView);

        initMarkData();

        initMonthPager();
    }

    private void initMarkData() {
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示上个月，1表示下个月
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    //点击日历
    private void refreshClickDate(CalendarDate date) {
        // A tapped day becomes the date sent by reserve() and updates the labels.
        currentDate = date;
        textViewYearDisplay.setText(date.getYear() + "年");
        textViewMonthDisplay.setText(date.getMonth() + "");
    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        // Fades pages as they slide: alpha is the square root of one minus the offset. An offset
        // of 0 gives 1, 0.75 gives 0.5, and a full page gives 0.
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position onto the adapter's recycled pages with a modulo. With 3
                // pages, position 1001 reads page 1001 % 3 = 2.
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    // Paging to another month replaces the booking date with that page's seed date
                    // until a day is tapped again.
                    currentDate = date;
                    textViewYearDisplay.setText(date.getYear() + "年");
                    textViewMonthDisplay.setText("" + date.getMonth());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void onClickBackToDayBtn() {
        refreshMonthPager("");
    }

    /**
     * Starts from the same base date as initCurrentDate and, for a dash-separated string with
     * exactly three parts, overwrites year, month and day in that order. Any other shape keeps the
     * base date.
     */
    private void refreshMonthPager(String reserveDate) {
        CalendarDate today = new CalendarDate();
        today = today.modifyWeek(1);

        if (!TextUtils.isEmpty(reserveDate) && reserveDate.contains("-")) {
            String[] arrs = reserveDate.split("-");
            if (arrs.length == 3) {
                today.setYear(MiscUtil.parseInt(arrs[0], 0));
                today.setMonth(MiscUtil.parseInt(arrs[1], 0));
                today.setDay(MiscUtil.parseInt(arrs[2], 0));
            }
        }

        // The date shown selected is the date sent.
        currentDate = today;
        // The adapter is told the new date so it redraws around it; labels follow.
        calendarAdapter.notifyDataChanged(today);

        textViewYearDisplay.setText(today.getYear() + "年");
        textViewMonthDisplay.setText(today.getMonth() + "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id == R.id.okBtn) {//提交预约
            // Submission goes through checkReserveInfo first, which guarantees the person, branch
            // and courier fields that reserve() reads are present.
            if (checkReserveInfo()) {
                reserve();
            }
        } else if (id == R.id.productNameTv) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }
    }

}
