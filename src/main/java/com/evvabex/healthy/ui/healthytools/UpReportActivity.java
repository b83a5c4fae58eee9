/*
 * Screen for adding a report: the user picks images, a record date no later than today, a
 * description and an institution, then commits. Picking images goes through the permission
 * dispatcher to turnToForumImageFolders, and the picker's result arrives in takeSuccess, which
 * fills imagesDataList. The adapter and the upload read the same list. On commit, checkInfo
 * validates and a non-cancelable loading dialog is shown. doSaveFile then uploads the files, and
 * only its success calls saveExtendInfo, which posts the details and finishes the activity with
 * result 48. Dates are held as year*10000 + month*100 + day numbers.
 */
package com.evvabex.healthy.ui.healthytools;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.calendar.model.CalendarDate;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.photochoser.MutiPicturePickerActivity;
import com.evvabex.healthy.photochoser.model.ImageInfo;
import com.evvabex.healthy.photochoser.model.ImgSelectorResult;
import com.evvabex.healthy.photochoser.takephoto.TakePhotoConfig;
import com.evvabex.healthy.views.dialog.DialogWheelYearMonthDay;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageLoader;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@RuntimePermissions
public class UpReportActivity extends MutiPicturePickerActivity implements View.OnClickListener {


    private TextView recordTimeTv;
    DialogWheelYearMonthDay dialogWheelYearMonthDay;
    private LoadingDialog loadingDialog;
    private EditText memoEditText;
    private EditText institutionEditText;
    private RecyclerView mRecyPhoto;
    private PhotoAdapter mPhotoAdapter;
    public ArrayList<ImageInfo> imagesDataList = new ArrayList<>();

    /**
     * Set once in initData, in the year*10000 + month*100 + day form, and used as the upper bound
     * when a date is picked.
     */
    private long todayDateline;//今天的时间
    /**
     * Same encoding as todayDateline. It starts equal to today and is sent as "reportDate".
     */
    private long selectorDateline;//选择的时间
    /**
     * When true, the next takeSuccess inserts one image at the front and resets the flag instead
     * of replacing the whole list.
     */
    private boolean isPhoto = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) (findViewById(R.id.titleTxt)))
                .setText("添加报告");
        initViews();
        initData();
    }

    private void initData() {
        CalendarDate d = new CalendarDate();
        int year = d.getYear();
        int month = d.getMonth();
        int day = d.getDay();
        // The encoding makes numeric order match calendar order because month and day both stay
        // below 100; for example, month 3 and day 7 give year*10000 + 307.
        todayDateline = year * 10000 + month * 100 + day;
        selectorDateline = todayDateline;
        // Pads month and day to two digits, so 3 becomes "03" and 12 stays "12".
        String recordTime = year + "-" + (month > 9 ? month : ("0" + month)) + "-" + (day > 9 ? day : ("0" + day));
        recordTimeTv.setText(recordTime);
        mPhotoAdapter = new PhotoAdapter();
        mRecyPhoto.setAdapter(mPhotoAdapter);
    }


    /**
     * Reached from the dispatcher only when CAMERA and RECORD_AUDIO are both granted.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void turnToForumImageFolders() {
        // Seeds the picker with the current list as its default selection, so its result stands
        // for the full selection. That result comes back through takeSuccess.
        getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setDefaultSelectedList(imagesDataList)
                .build());
    }


    /**
     * Rationale dialog: the positive button continues the pending request and the negative button
     * cancels it.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("需要相机的许可来显示相机的预览")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("延迟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        MToastTool.info("相机被拒绝许可,请考虑给予它以进入相机!");
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        MToastTool.info("相机的许可被拒绝了，不再询问授权");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which opens the picker if the request code
        // matches and everything was granted.
        UpReportActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        ArrayList<ImageInfo> imageList = result.getImages();
        // A null or empty result clears the list; otherwise a normal pick replaces the list with
        // the picker's full selection.
        if (imageList != null && !imageList.isEmpty()) {
            if (isPhoto) {
                isPhoto = false;
                // Inserting at index 0 puts the single new image first in the strip.
                imagesDataList.add(0, imageList.get(0));
            } else {
                imagesDataList.clear();
                imagesDataList.addAll(imageList);
            }
        } else {
            imagesDataList.clear();
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    private void showTimeDialog() {
        // The dialog and its confirm listener are created on first use only; later calls just show
        // the same instance.
        if (dialogWheelYearMonthDay == null) {
            dialogWheelYearMonthDay = new DialogWheelYearMonthDay(this);
            dialogWheelYearMonthDay.setFullScreenWidth();
            dialogWheelYearMonthDay.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectormonth = dialogWheelYearMonthDay.getSelectorMonth();
                    int selectoryear = dialogWheelYearMonthDay.getSelectorYear();
                    String selectorday = dialogWheelYearMonthDay.getSelectorDay();
                    // The displayed text uses the dialog's strings as they are; only the numeric
                    // value is compared.
                    String selectortime = selectoryear + "-" + selectormonth + "-" + selectorday;
                    // Month and day come back as strings and are parsed with 0 as the fallback,
                    // then encoded the same way as todayDateline. A later date shows an error and
                    // leaves the dialog open, with selectorDateline unchanged.
                    int month = MiscUtil.parseInt(selectormonth, 0);
                    int day = MiscUtil.parseInt(selectorday, 0);
                    long currentdateline = selectoryear * 10000 + month * 100 + day;
                    if (currentdateline > todayDateline) {
                        MToastTool.error("不可以选择未来时间哦~");
                    } else {
                        selectorDateline = currentdateline;
                        recordTimeTv.setText(selectortime);
                        dialogWheelYearMonthDay.dismiss();
                    }
                }
            });
        }
        dialogWheelYearMonthDay.show();
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.iv_photo).setOnClickListener(this);
        findViewById(R.id.recordTimeRl).setOnClickListener(this);
        findViewById(R.id.commitReportBtn).setOnClickListener(this);
        recordTimeTv = findViewById(R.id.recordTimeTv);
        memoEditText = findViewById(R.id.et_symptom);
        institutionEditText = findViewById(R.id.et_institution);
        mRecyPhoto = findViewById(R.id.recy_photo);
        // Horizontal layout so the thumbnails form a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyPhoto.setLayoutManager(linearLayoutManager);
    }


    /**
     * Second upload step. It posts the report details along with the file urls the upload step
     * returned. On errno 0 it closes the loading dialog, returns result code 48 and finishes. An
     * error closes the loading dialog too.
     */
    private void saveExtendInfo(String urls) {
        // Only an errno of 0 closes the dialog, sets the result and finishes. A null object or any
        // other errno does nothing here, so the loading dialog stays up.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        MToastTool.info("数据上传成功！");
                        // Result code 48 is what the launching screen receives on a successful
                        // save.
                        UpReportActivity.this.setResult(48);
                        UpReportActivity.this.finish();
                    }
                }
            }
        };
        String comments = memoEditText.getText().toString();
        // reportDate goes out as the yyyymmdd number in text form, and "files" carries the urls
        // string from the upload step unchanged.
        Observable<Response<String>> saveExtendinfo = OkGo.<String>post(ApiUrlConfig.MY_REPORT_SAVE_URL).params("reportDate", String.valueOf(selectorDateline))
                .params("comments", comments)
                .params("files", urls)
                .params("institution", institutionEditText.getText().toString())
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());
        // The request runs on the IO scheduler and its result is handled on the main thread. There
        // the body is parsed by flatStrResponse into the subscriber, and the error action is built
        // from the same subscriber.
        saveExtendinfo.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    /**
     * First upload step. It sends every selected image as "files" and passes the returned "urls"
     * string to saveExtendInfo. An error closes the loading dialog and shows a retry toast.
     */
    private void doSaveFile() {
        // 文件打包
        List<File> files = new ArrayList<>();
        // Each ImageInfo's imagePath becomes a File in list order; whether the file exists is not
        // checked here.
        int size = imagesDataList.size();
        for (int i = 0; i < size; i++) {
            File file = new File(imagesDataList.get(i).imagePath);
            files.add(file);
        }
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
                MToastTool.info("请重试！");
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // Only errno 0 moves on to the second step; the "urls" value is passed
                        // through as returned.
                        saveExtendInfo(jsonObject.optString("urls"));
                    }
                }
            }
        };
        // Same threading and parsing path as saveExtendInfo, with all images attached under the
        // one "files" key.
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.MY_REPORT_UPLoadREPORT_URL)
                .addFileParams("files", files)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Checks images, then description, then institution, and stops at the first failure with its
     * own toast, so one message shows at a time. TextUtils.isEmpty only tests for length 0, so
     * whitespace-only text passes.
     */
    private boolean checkInfo() {
        boolean valid = false;
        if (imagesDataList.size() == 0) {
            MToastTool.error("请上传报告图片");
        } else {
            String memo = memoEditText.getText().toString();
            if (TextUtils.isEmpty(memo)) {
                MToastTool.error("请添加描述");
            } else {
                String institution = institutionEditText.getText().toString();
                if (TextUtils.isEmpty(institution)) {
                    MToastTool.error("请添加体检机构");
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                // Goes through the dispatcher so that the picker opens only once the permissions
                // are held.
                UpReportActivityPermissionsDispatcher.turnToForumImageFoldersWithPermissionCheck(this);
                break;
            case R.id.goBackBtn:
                UpReportActivity.this.finish();
                break;
            case R.id.recordTimeRl:
                showTimeDialog();
                break;
            case R.id.commitReportBtn:
                if (checkInfo()) {
                    // Built on first commit and reused. It is non-cancelable, so it stays up until
                    // one of the upload callbacks dismisses it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this);
                        loadingDialog.setLoadingText("文件正在上传...");
                        loadingDialog.setCancelable(false);
                    }
                    loadingDialog.show();
                    doSaveFile();
                }
                break;
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Thumbnails are loaded at a fixed 55dp square, converted to pixels once per adapter.
         */
        final GlideImageLoader.OverrideSize overrideSize = new GlideImageLoader.OverrideSize(MiscUtil.dip2px(55.0f), MiscUtil.dip2px(55.0f));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(UpReportActivity.this).inflate(R.layout.item_report_add_photo, null, false);
            return new UpReportActivity.PhotoViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            UpReportActivity.PhotoViewHolder photoHolder = (UpReportActivity.PhotoViewHolder) holder;
            // Loads the local file at imagePath, with a placeholder drawable while it loads or if
            // it fails.
            photoHolder.imageView.loadLocalImage(imagesDataList.get(position).imagePath, R.drawable.photo_default_place_icon, overrideSize);
            photoHolder.mIvDeletePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. The full notifyDataSetChanged
                    // rebinds every row, so each delete listener gets its current position again.
                    imagesDataList.remove(position);
                    mPhotoAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagesDataList.size();
        }

    }

    /**
     * Holds the thumbnail view and its delete button for one row of the strip.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public GlideImageView imageView;
        public ImageView mIvDeletePhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            mIvDeletePhoto = itemView.findViewById(R.id.iv_delete_photo);
        }
    }
}
