/*
 * Covers the health-tool screens reached by deep links: the archive and manager menus, day-by-day
 * health records, checkup reports with photos, and the ID-number check in front of the archives.
 * Tests log in, put any needed data on the server directly with post or a raw OkHttp call, open
 * the screen through route, and wait on the list's rows. Screens that start another for a result
 * are driven by hand: the started intent is peeked, the next activity is built, and its result is
 * passed back with receiveResult, which is what makes the lists reload. Dates are entered through
 * pickLastNewYearsEve, which also checks that future dates are refused.
 */
package com.evvabex.healthy.ui.healthytools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.photochoser.model.CropOptions;
import com.evvabex.healthy.photochoser.photopicker.PhotoPickerActivity;
import com.evvabex.healthy.photochoser.preview.DisplayImageActivity;
import com.evvabex.healthy.photochoser.preview.PictureItem;
import com.evvabex.healthy.ui.healthytools.data.RecordBean;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebRouteTest;
import com.evvabex.healthy.views.dialog.DialogEditSureCancle;
import com.evvabex.healthy.views.dialog.DialogWheelYearMonthDay;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;
import com.evvabex.libcore.database.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import static com.evvabex.healthy.ui.web.ListScreens.emptyText;
import static com.evvabex.healthy.ui.web.ListScreens.frames;
import static com.evvabex.healthy.ui.web.ListScreens.list;
import static com.evvabex.healthy.ui.web.ListScreens.peekStarted;
import static com.evvabex.healthy.ui.web.ListScreens.row;
import static com.evvabex.healthy.ui.web.ListScreens.rowText;
import static com.evvabex.healthy.ui.web.ListScreens.rows;
import static com.evvabex.healthy.ui.web.ListScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HealthToolsTest extends WebRouteTest {

    /**
     * Joins the rows' titles in adapter order, so one assertion checks both which tools are shown
     * and in what order.
     */
    private static String titles(Activity a) {
        StringBuilder out = new StringBuilder();
        for (Object row : rows(a)) {
            out.append(out.length() == 0 ? "" : ",").append(((HealthyToolBean) row).title);
        }
        return out.toString();
    }

    /** The health-archive menu of an app icon; a row opens its link. */
    @Test
    public void healthArchives() throws Exception {
        signUpAndLogIn();
        HealthyArchivesActivity a = route("evvabex://healthyArchives/new?id=12&title=健康档案", HealthyArchivesActivity.class);
        // The title bar shows the title query parameter from the link.
        assertEquals("健康档案", text(a, R.id.titleTxt));
        waitUntil(() -> rows(a).size() == 4);
        assertEquals("上传体检报告,我的体检报告,记录健康数据,家庭成员", titles(a));
        assertEquals("我的体检报告", rowText(a, 1, R.id.userNickTxt));
        tapRow(a, 1);
        PublicWebviewActivity page = next(a, PublicWebviewActivity.class);
        // The row's link is an app link: it opens first in the web page, which then routes it on
        // to the report list.
        assertEquals("evvabex://myReportList/new", page.getIntent().getStringExtra(PublicWebviewActivity.TAG_URL));
        next(page, MyReportListActivity.class);
    }

    /** The health manager shows its five tools once the user has a contact (once, also with two pages of contacts). */
    @Test
    public void healthManager() throws Exception {
        signUpAndLogIn();
        HealthyManagerActivity empty = route("evvabex://healthyManager/new", HealthyManagerActivity.class);
        assertEquals("健康管理", text(empty, R.id.titleTxt));
        // A user with no contacts gets the empty text and no tools.
        waitUntil(() -> emptyText(empty) != null);
        assertEquals(0, rows(empty).size());

        // Six contacts, so they span more than one page; the five tools must still appear only
        // once.
        for (int i = 0; i < 6; i++) {
            post("my/contact/update", "name", "李明" + i, "nick", "李明", "mobile", "1390000222" + i,
                    "identity", "110101199001011234", "sex", "男", "address", "北京");
        }
        HealthyManagerActivity a = route("evvabex://healthyManager/new", HealthyManagerActivity.class);
        waitUntil(() -> rows(a).size() == 5);
        // The real sleep plus frames give a later contacts page time to arrive before the titles
        // are read, so a duplicate set of tools would show up here.
        Thread.sleep(500);
        frames();
        assertEquals("我的运动,我的饮食,慢病管理,中医调理,口腔健康", titles(a));
    }

    private static View field(RecordHealthyDataActivity a, int position) {
        RecyclerView fields = (RecyclerView) a.findViewById(R.id.recyclerView);
        frames();
        // The view holder is null for a row that is not laid out, so frames run first.
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    private static WheelView wheel(Dialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    /** Picks a date on the wheel dialog: next year's is refused and the dialog stays, last year's is taken. */
    private static String pickLastNewYearsEve(DialogWheelYearMonthDay dialog, TextView shownDate) {
        Calendar today = Calendar.getInstance();
        WheelView year = wheel(dialog, R.id.wheelView_year);
        // One item forward from the current year is a future date, which must be refused with a
        // toast while the dialog stays open.
        year.setCurrentItem(year.getCurrentItem() + 1);
        dialog.getSureView().performClick();
        assertEquals("不可以选择未来时间哦~", lastToast());
        assertTrue(dialog.isShowing());
        // Two items back from the refused year is last year; the month and day wheels are
        // zero-based, so items 11 and 30 are December and the 31st.
        year.setCurrentItem(year.getCurrentItem() - 2);
        wheel(dialog, R.id.wheelView_month).setCurrentItem(11);
        wheel(dialog, R.id.wheelView_day).setCurrentItem(30);
        dialog.getSureView().performClick();
        assertFalse(dialog.isShowing());
        // The expected date is built from the calendar instead of being fixed, so the test holds
        // in any year; the screen shows it with dashes.
        String date = (today.get(Calendar.YEAR) - 1) + "-12-31";
        assertEquals(date, shownDate.getText().toString());
        return date;
    }

    private static void confirm(String message) {
        // Reads the most recent dialog, so this must be called right after the action that shows
        // the confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the main looper run what the positive click posted.
        idle();
    }

    /** Record values for a past day (future days refused, empty refused), the list by day, delete a day. */
    @Test
    public void healthRecords() throws Exception {
        signUpAndLogIn();
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(new java.util.Date());
        // A record for today added on the server directly, so the list starts with one row and the
        // record entered below for last year sorts after it.
        post("healthData/save", "data", today + ",3,36.5;"); // measured today on another device
        RecordHealthyListActivity list = route("evvabex://recordHealthyData/new", RecordHealthyListActivity.class);
        assertEquals("健康记录", text(list, R.id.titleTxt));
        waitUntil(() -> rows(list).size() == 1);

        click(list, R.id.addContractBtn);
        // The intent is kept so that the add screen's result can later be delivered to the list
        // through receiveResult.
        Intent add = peekStarted(list);
        RecordHealthyDataActivity data = next(list, RecordHealthyDataActivity.class);
        assertEquals("健康数据记录", text(data, R.id.titleTxt));
        RecyclerView fields = (RecyclerView) data.findViewById(R.id.recyclerView);
        waitUntil(() -> fields.getAdapter().getItemCount() == 5);
        assertEquals("收缩压", ((TextView) field(data, 0).findViewById(R.id.itemTitileTv)).getText().toString());
        assertEquals("正常值标准90~140(mmHg)", ((EditText) field(data, 0).findViewById(R.id.item_edittext)).getHint().toString());
        assertEquals("请填写", ((EditText) field(data, 4).findViewById(R.id.item_edittext)).getHint().toString());
        // Submitting with every field empty is refused with a toast.
        click(data, R.id.okBtn);
        assertEquals("请填写健康数据后再提交！", lastToast());

        click(data, R.id.recordTimeRl);
        String day = pickLastNewYearsEve(data.dialogWheelYearMonthDay, (TextView) data.findViewById(R.id.recordTimeTv));
        ((EditText) field(data, 0).findViewById(R.id.item_edittext)).setText("120");
        ((EditText) field(data, 1).findViewById(R.id.item_edittext)).setText("80");
        ((EditText) field(data, 2).findViewById(R.id.item_edittext)).setText("36.6");
        ((EditText) field(data, 4).findViewById(R.id.item_edittext)).setText("65.5");
        // Four of the five fields are filled and field 3 is left empty; the record's grid later
        // shows exactly these four values.
        click(data, R.id.okBtn);
        waitUntil(data::isFinishing);
        assertEquals("数据上传成功！", lastToast());
        // 34 is the result code the record screen finishes with, and the list reloads when it gets
        // that code back.
        assertEquals(34, shadowOf(data).getResultCode());

        shadowOf(list).receiveResult(add, 34, null);
        waitUntil(() -> rows(list).size() == 2);
        RecordBean older = (RecordBean) rows(list).get(1);
        // Index 1 is last year's record, because today's record stays at index 0; datelineStr
        // holds the dashed date.
        assertEquals(day, older.datelineStr);
        assertEquals(day, rowText(list, 1, R.id.recordTimeTxt));
        GridView grid = (GridView) row(list, 1).findViewById(R.id.recordEventGridView);
        // This counts child views rather than adapter items, so it checks the cells actually laid
        // out on screen.
        assertEquals("every value of the day is on screen", 4, grid.getChildCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("收缩压", ((TextView) cell.findViewById(R.id.recordItemTitle)).getText().toString());
        assertEquals("120mmHg", ((TextView) cell.findViewById(R.id.recordItemValue)).getText().toString());

        // Deletes row 0, today's record; the wait below passes only once the single remaining row
        // is last year's.
        row(list, 0).findViewById(R.id.deleteRecordBtn).performClick();
        confirm("确定要删除这条健康记录么？");
        waitUntil(() -> rows(list).size() == 1 && day.equals(((RecordBean) rows(list).get(0)).datelineStr));
        assertEquals("删除成功！", lastToast());
    }

    private static void photosOnDevice(String... names) throws Exception {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Writes a small file per name into the app's files directory; the paths are then
            // registered as the device's pictures for the picker.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The contents only need to differ between files; they are not real images.
                out.write(("photo " + names[i]).getBytes("UTF-8"));
            }
            paths[i] = file.getPath();
        }
        picturesOnDevice(paths);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    private static View thumb(UpReportActivity up, int position) {
        frames();
        return ((RecyclerView) up.findViewById(R.id.recy_photo)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int thumbs(UpReportActivity up) {
        // The adapter count, not the child count, so every chosen photo is counted whether or not
        // its thumbnail is laid out.
        return ((RecyclerView) up.findViewById(R.id.recy_photo)).getAdapter().getItemCount();
    }

    /** Picks photos on the picker the upload screen opens and hands its answer back. */
    private static void pick(UpReportActivity up, int... positions) {
        click(up, R.id.iv_photo);
        Intent request = peekStarted(up);
        PhotoPickerActivity picker = next(up, PhotoPickerActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.photoGridView);
        frames();
        for (int position : positions) {
            // getChildAt only reaches laid-out cells, which is why frames run first; each position
            // is clicked as the user would tap it.
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        click(picker, R.id.okBtn);
        // The picker's own result code and intent are handed back unchanged, as the platform would
        // do when it finishes.
        shadowOf(up).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * A report uploaded with two of the device's photos is listed, its detail shows both (full screen
     * too), and deleting it empties the list.
     */
    @Test
    public void reportWithTwoPhotos() throws Exception {
        signUpAndLogIn();
        photosOnDevice("report-1.jpg", "report-2.jpg", "report-3.jpg");
        MyReportListActivity reports = route("evvabex://myReportList/new", MyReportListActivity.class);
        assertEquals("我的报告", text(reports, R.id.titleTxt));
        // A new user has no reports, so the list shows its empty text.
        waitUntil(() -> "没有内容，赶快去添加吧".equals(emptyText(reports)));

        click(reports, R.id.addNewReportBtn);
        Intent add = peekStarted(reports);
        UpReportActivity up = next(reports, UpReportActivity.class);
        assertEquals("添加报告", text(up, R.id.titleTxt));
        click(up, R.id.commitReportBtn);
        assertEquals("请上传报告图片", lastToast());
        // Three photos are picked and the third is removed by its delete badge, leaving two.
        pick(up, 0, 1, 2);
        assertEquals(3, thumbs(up));
        thumb(up, 2).findViewById(R.id.iv_delete_photo).performClick();
        assertEquals(2, thumbs(up));

        click(up, R.id.iv_photo); // the picker again: the two chosen are preselected; back keeps them
        Intent again = peekStarted(up);
        PhotoPickerActivity picker = next(up, PhotoPickerActivity.class);
        // The button shows the chosen count against the limit of nine, which proves the two chosen
        // photos are preselected.
        assertEquals("完成(2/9)", text(picker, R.id.okBtn));
        click(picker, R.id.goBackBtn);
        // Going back delivers null data, and the upload screen must keep its two photos instead of
        // clearing them.
        shadowOf(up).receiveResult(again, shadowOf(picker).getResultCode(), null);
        assertEquals(2, thumbs(up));

        // Commit checks its inputs in turn, photos, then description, then institution, with a
        // separate toast for each one missing.
        click(up, R.id.commitReportBtn);
        assertEquals("请添加描述", lastToast());
        ((EditText) up.findViewById(R.id.et_symptom)).setText("血脂偏高");
        click(up, R.id.commitReportBtn);
        assertEquals("请添加体检机构", lastToast());
        ((EditText) up.findViewById(R.id.et_institution)).setText("市体检中心");
        click(up, R.id.recordTimeRl);
        String day = pickLastNewYearsEve(up.dialogWheelYearMonthDay, (TextView) up.findViewById(R.id.recordTimeTv));
        click(up, R.id.commitReportBtn);
        // The latest dialog right after commit must be the loading dialog, and it has to be
        // dismissed once the upload finishes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        waitUntil(up::isFinishing);
        assertEquals("数据上传成功！", lastToast());
        assertFalse(loading.isShowing());
        // 48 is the result code the report list gets back from both its add screen and its detail
        // screen.
        assertEquals(48, shadowOf(up).getResultCode());

        shadowOf(reports).receiveResult(add, 48, null);
        waitUntil(() -> rows(reports).size() == 1);
        assertEquals("市体检中心", rowText(reports, 0, R.id.userNickTxt));
        // The list shows the report date without dashes.
        assertEquals(day.replace("-", ""), rowText(reports, 0, R.id.userMobileTxt));

        tapRow(reports, 0);
        Intent open = peekStarted(reports);
        ReportDetailActivity detail = next(reports, ReportDetailActivity.class);
        assertEquals("体检报告", text(detail, R.id.titleTxt));
        // The detail has three rows, a header row and then one per photo, so row 2 is the second
        // photo.
        waitUntil(() -> rows(detail).size() == 3);
        assertEquals("体检机构：市体检中心", rowText(detail, 0, R.id.reportTitleTxt));
        assertEquals("体检时间：" + day.replace("-", ""), rowText(detail, 0, R.id.reportDateTxt));
        assertEquals("描述：血脂偏高", rowText(detail, 0, R.id.commentsTxt));
        assertNotNull(row(detail, 2).findViewById(R.id.imageIV));

        // Tapping the second photo must open the viewer on page index 1, shown as 2/2.
        tapRow(detail, 2);
        Intent viewerIntent = peekStarted(detail);
        @SuppressWarnings("unchecked")
        List<PictureItem> pictures = (List<PictureItem>) viewerIntent.getSerializableExtra("image_url_array");
        assertEquals(2, pictures.size());
        // The message argument prints the actual URL if this fails; uploaded photos are served
        // under the server's files path.
        assertTrue(pictures.get(0).originalPic, pictures.get(0).originalPic.startsWith(server.url() + "files/"));
        DisplayImageActivity viewer = next(detail, DisplayImageActivity.class);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imageViewPager)).getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.imageIndexTxt));

        click(detail, R.id.deleteReportBtn);
        confirm("确定要这份体检报告么？");
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", lastToast());
        // The same code 48 returned from the detail screen makes the list reload, which is now
        // empty.
        shadowOf(reports).receiveResult(open, 48, null);
        waitUntil(() -> rows(reports).isEmpty() && "没有内容，赶快去添加吧".equals(emptyText(reports)));
    }

    /** A failed upload, then a refused save: each closes the loading dialog, so the report can be sent again. */
    @Test
    public void aFailedUploadLeavesTheScreenUsable() throws Exception {
        signUpAndLogIn();
        photosOnDevice("report-1.jpg");
        MyReportListActivity reports = route("evvabex://myReportList/new", MyReportListActivity.class);
        click(reports, R.id.addNewReportBtn);
        UpReportActivity up = next(reports, UpReportActivity.class);
        pick(up, 0);
        ((EditText) up.findViewById(R.id.et_symptom)).setText("血脂偏高");
        ((EditText) up.findViewById(R.id.et_institution)).setText(" "); // blank to the server
        // The server is down only around the first commit and is restarted in finally, so it comes
        // back even if the wait fails.
        server.stop();
        try {
            click(up, R.id.commitReportBtn);
            waitUntil(() -> ShadowToast.showedToast("请重试！"));
        } finally {
            server.restart();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        // After a network failure the loading dialog must be closed, or the screen would stay
        // blocked under it.
        assertFalse(loading.isShowing());
        // Second commit with the server back: it refuses the blank institution, and the loading
        // dialog must close again.
        click(up, R.id.commitReportBtn);
        waitUntil(() -> "请填写体检机构".equals(lastToast()));
        assertFalse(loading.isShowing());
    }

    /** Picking from documents with a crop opens the picture picker, not the camera. */
    @Test
    public void documentsWithCropOpenThePicker() throws Exception {
        // Built directly, without a login, since only the intent that the take-photo helper starts
        // is checked.
        UpReportActivity up = Robolectric.buildActivity(UpReportActivity.class).setup().get();
        up.getTakePhoto().onPickFromDocumentsWithCrop(Uri.fromFile(new File(up.getCacheDir(), "crop.jpg")), new CropOptions());
        assertEquals(PhotoPickerActivity.class.getName(), peekStarted(up).getComponent().getClassName());
    }

    /** The identity check opens the archives only for the last six characters of the user's ID number. */
    @Test
    public void reVerifyIdentifyChecksTheIdNumber() {
        // The stored ID number ends in an uppercase X and the accepted entry types a lowercase x,
        // so the comparison ignores case.
        Settings.set("user_identify", "11010119900101123X");
        ReVerifyIdentifyActivity a = Robolectric.buildActivity(ReVerifyIdentifyActivity.class).setup().get();
        DialogEditSureCancle dialog = (DialogEditSureCancle) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("000000");
        dialog.getSureView().performClick();
        assertEquals("身份证后六位不正确", lastToast());
        // A wrong entry keeps the dialog open and starts nothing.
        assertTrue(dialog.isShowing());
        assertNull(peekStarted(a));
        dialog.getEditText().setText("01123x");
        dialog.getSureView().performClick();
        assertEquals(HealthyArchivesActivity.class.getName(), peekStarted(a).getComponent().getClassName());
    }

    /** A report added from another device: its photo uploaded, then saved. */
    private static void reportFromAnotherDevice(String institution) throws Exception {
        // Sends a report in two steps: the photo is posted to uploadReport with the login token in
        // the D-Token header, and the urls it returns are passed to save.
        okhttp3.RequestBody photo = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), "photo".getBytes("UTF-8"));
        okhttp3.Request upload = new okhttp3.Request.Builder().url(server.url() + "my/report/uploadReport")
                .header("D-Token", com.evvabex.healthy.ui.user.UserLogic.getToken())
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                        .addFormDataPart("files", "p.jpg", photo).build()).build();
        String urls;
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(upload).execute()) {
            // The response is closed by try-with-resources once its body has been read.
            urls = new org.json.JSONObject(reply.body().string()).getString("urls");
        }
        // An errno of 0 in the save reply means the report was stored.
        assertEquals(0, post("my/report/save", "reportDate", "20240105", "comments", "复查", "files", urls,
                "institution", institution).optInt("errno"));
    }

    private static String institutions(MyReportListActivity a) {
        StringBuilder out = new StringBuilder();
        for (Object row : rows(a)) {
            // Report rows are UserInfoBean objects whose userName holds the institution.
            out.append(out.length() == 0 ? "" : ",").append(((UserInfoBean) row).userName);
        }
        return out.toString();
    }

    /** The end of the list is in sight, so the page after it was asked for: waits for its answer
     * (none), when the list ends in its no-more row (hidden on this screen). */
    private static void waitForListEnd(MyReportListActivity a) {
        // The footer is hidden on this screen, so its text, not its visibility, shows that the
        // request for the next page has been answered.
        String noMore = a.getString(R.string.lib_core_views_no_more);
        waitUntil(() -> {
            frames();
            RecyclerView list = list(a);
            View end = list.getChildAt(list.getChildCount() - 1);
            // The last child of the list is the footer wrapper, and its first child is the text
            // view.
            View footer = end instanceof ViewGroup ? ((ViewGroup) end).getChildAt(0) : null;
            return footer instanceof TextView && noMore.equals(((TextView) footer).getText().toString());
        });
    }

    /** My reports reload from the first page on a pull-down and when the add screen reports a new one. */
    @Test
    public void reportListReloadsFromTheFirstPage() throws Exception {
        signUpAndLogIn();
        reportFromAnotherDevice("一院");
        MyReportListActivity reports = route("evvabex://myReportList/new", MyReportListActivity.class);
        waitUntil(() -> rows(reports).size() == 1);
        // Waiting for the list's end before adding more data keeps a late page reply from mixing
        // into the next check.
        waitForListEnd(reports);

        reportFromAnotherDevice("二院");
        // A pull-down must reload from the first page, putting the new report first without
        // repeating the old one.
        com.evvabex.healthy.ui.web.ListScreens.pull(reports);
        waitUntil(() -> "二院,一院".equals(institutions(reports)));
        waitForListEnd(reports);

        click(reports, R.id.addNewReportBtn);
        Intent add = peekStarted(reports);
        reportFromAnotherDevice("三院"); // saved by the add screen
        // Code 48 from the add screen must likewise reload from the first page, so all three
        // reports appear newest first.
        shadowOf(reports).receiveResult(add, 48, null);
        waitUntil(() -> "三院,二院,一院".equals(institutions(reports)));
    }
}
