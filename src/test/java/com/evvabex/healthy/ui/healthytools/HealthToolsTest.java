package com.evvabex.healthy.ui.healthytools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.photochoser.photopicker.PhotoPickerActivity;
import com.evvabex.healthy.photochoser.preview.DisplayImageActivity;
import com.evvabex.healthy.photochoser.preview.PictureItem;
import com.evvabex.healthy.ui.healthytools.data.RecordBean;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebRouteTest;
import com.evvabex.healthy.views.dialog.DialogWheelYearMonthDay;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
import static org.robolectric.Shadows.shadowOf;

public class HealthToolsTest extends WebRouteTest {

    private static String titles(Activity a) {
        StringBuilder out = new StringBuilder();
        for (Object row : rows(a)) {
            out.append(out.length() == 0 ? "" : ",").append(((HealthyToolBean) row).title);
        }
        return out.toString();
    }

    /** J34: the health-archive menu of an app icon; a row opens its link. */
    @Test
    public void healthArchives() throws Exception {
        signUpAndLogIn();
        HealthyArchivesActivity a = route("evvabex://healthyArchives/new?id=12&title=健康档案", HealthyArchivesActivity.class);
        assertEquals("健康档案", text(a, R.id.titleTxt));
        waitUntil(() -> rows(a).size() == 4);
        assertEquals("上传体检报告,我的体检报告,记录健康数据,家庭成员", titles(a));
        assertEquals("我的体检报告", rowText(a, 1, R.id.userNickTxt));
        tapRow(a, 1);
        PublicWebviewActivity page = next(a, PublicWebviewActivity.class);
        assertEquals("evvabex://myReportList/new", page.getIntent().getStringExtra(PublicWebviewActivity.TAG_URL));
        next(page, MyReportListActivity.class);
    }

    /** J35: the health manager shows its five tools once the user has a contact. */
    @Test
    public void healthManager() throws Exception {
        signUpAndLogIn();
        HealthyManagerActivity empty = route("evvabex://healthyManager/new", HealthyManagerActivity.class);
        assertEquals("健康管理", text(empty, R.id.titleTxt));
        waitUntil(() -> emptyText(empty) != null);
        assertEquals(0, rows(empty).size());

        post("my/contact/update", "name", "李明", "nick", "李明", "mobile", "13900002222",
                "identity", "110101199001011234", "sex", "男", "address", "北京");
        HealthyManagerActivity a = route("evvabex://healthyManager/new", HealthyManagerActivity.class);
        waitUntil(() -> rows(a).size() == 5);
        Thread.sleep(500);
        frames();
        assertEquals("我的运动,我的饮食,慢病管理,中医调理,口腔健康", titles(a));
    }

    private static View field(RecordHealthyDataActivity a, int position) {
        RecyclerView fields = (RecyclerView) a.findViewById(R.id.recyclerView);
        frames();
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    private static WheelView wheel(Dialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    /** Picks a date on the wheel dialog: a future one is refused and the dialog stays, a past one is taken. */
    private static String pickLastNewYearsEve(DialogWheelYearMonthDay dialog, TextView shownDate) {
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.MONTH) != Calendar.DECEMBER || today.get(Calendar.DAY_OF_MONTH) != 31) {
            wheel(dialog, R.id.wheelView_month).setCurrentItem(11);
            wheel(dialog, R.id.wheelView_day).setCurrentItem(30);
            dialog.getSureView().performClick();
            assertEquals("不可以选择未来时间哦~", lastToast());
            assertTrue(dialog.isShowing());
        }
        WheelView year = wheel(dialog, R.id.wheelView_year);
        year.setCurrentItem(year.getCurrentItem() - 1);
        wheel(dialog, R.id.wheelView_month).setCurrentItem(11);
        wheel(dialog, R.id.wheelView_day).setCurrentItem(30);
        dialog.getSureView().performClick();
        assertFalse(dialog.isShowing());
        String date = (today.get(Calendar.YEAR) - 1) + "-12-31";
        assertEquals(date, shownDate.getText().toString());
        return date;
    }

    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** J37 + J38: record values for a past day (future days refused, empty refused), the list by day, delete a day. */
    @Test
    public void healthRecords() throws Exception {
        signUpAndLogIn();
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(new java.util.Date());
        post("healthData/save", "data", today + ",3,36.5;"); // measured today on another device
        RecordHealthyListActivity list = route("evvabex://recordHealthyData/new", RecordHealthyListActivity.class);
        assertEquals("健康记录", text(list, R.id.titleTxt));
        waitUntil(() -> rows(list).size() == 1);

        click(list, R.id.addContractBtn);
        Intent add = peekStarted(list);
        RecordHealthyDataActivity data = next(list, RecordHealthyDataActivity.class);
        assertEquals("健康数据记录", text(data, R.id.titleTxt));
        RecyclerView fields = (RecyclerView) data.findViewById(R.id.recyclerView);
        waitUntil(() -> fields.getAdapter().getItemCount() == 5);
        assertEquals("收缩压", ((TextView) field(data, 0).findViewById(R.id.itemTitileTv)).getText().toString());
        assertEquals("正常值标准90~140(mmHg)", ((EditText) field(data, 0).findViewById(R.id.item_edittext)).getHint().toString());
        assertEquals("请填写", ((EditText) field(data, 4).findViewById(R.id.item_edittext)).getHint().toString());
        click(data, R.id.okBtn);
        assertEquals("请填写健康数据后再提交！", lastToast());

        click(data, R.id.recordTimeRl);
        String day = pickLastNewYearsEve(data.dialogWheelYearMonthDay, (TextView) data.findViewById(R.id.recordTimeTv));
        ((EditText) field(data, 0).findViewById(R.id.item_edittext)).setText("120");
        ((EditText) field(data, 4).findViewById(R.id.item_edittext)).setText("65.5");
        click(data, R.id.okBtn);
        waitUntil(data::isFinishing);
        assertEquals("数据上传成功！", lastToast());
        assertEquals(34, shadowOf(data).getResultCode());

        shadowOf(list).receiveResult(add, 34, null);
        waitUntil(() -> rows(list).size() == 2);
        RecordBean older = (RecordBean) rows(list).get(1);
        assertEquals(day, older.datelineStr);
        assertEquals(day, rowText(list, 1, R.id.recordTimeTxt));
        GridView grid = (GridView) row(list, 1).findViewById(R.id.recordEventGridView);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("收缩压", ((TextView) cell.findViewById(R.id.recordItemTitle)).getText().toString());
        assertEquals("120mmHg", ((TextView) cell.findViewById(R.id.recordItemValue)).getText().toString());

        row(list, 0).findViewById(R.id.deleteRecordBtn).performClick();
        confirm("确定要删除这条健康记录么？");
        waitUntil(() -> rows(list).size() == 1 && day.equals(((RecordBean) rows(list).get(0)).datelineStr));
        assertEquals("删除成功！", lastToast());
    }
}
