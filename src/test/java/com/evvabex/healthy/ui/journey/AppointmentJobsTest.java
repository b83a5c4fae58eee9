/*
 * Walks appointment journeys through the app's screens as a user would. Card or ID verification
 * leads to the examination calendar, whose rows, wheels and dialogs fill in the booking. A
 * confirmed booking opens its detail screen and then appears in the tabs of the user's appointment
 * list, where it can be reopened, rescheduled or cancelled. Each test logs in with its own phone
 * number before starting. Screens are chained by taking the activity each one starts. Results
 * between screens are delivered by hand through Robolectric's receiveResult, since separately
 * built activities do not pass results to each other by themselves.
 */
package com.evvabex.healthy.ui.journey;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.EditorUserInfoActivity;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.user.UserLogoutLogic;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.ldf.calendar.model.CalendarDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make an appointment, book it on the calendar, see, reschedule and cancel it. */
public class AppointmentJobsTest extends JourneyTest {

    /** From the app's start: login is offered, then a card with one product opens the calendar. */
    @Test
    public void appointmentByCardOpensCalendar() throws Exception {
        // The account is created and then logged out, so that the first tap on the online-booking
        // entry is sent to the login screen rather than to the form.
        signUp("13900000027", "pw1234");
        UserLogoutLogic.userLogout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry is tapped twice. Before login the web page hands over to UserLoginActivity;
        // after login the same entry reaches MakeAppointmentActivity.
        tap(awaitText(main, "在线预约"));
        PublicWebviewActivity web = next(main, PublicWebviewActivity.class);
        UserLoginActivity login = await(web, UserLoginActivity.class);
        type(login, R.id.loginUserTxtNick, "13900000027");
        type(login, R.id.loginUserTxtPassword, "pw1234");
        click(login, R.id.loginUserBtn);
        waitUntil(login::isFinishing);

        tap(awaitText(main, "在线预约"));
        web = next(main, PublicWebviewActivity.class);
        MakeAppointmentActivity make = await(web, MakeAppointmentActivity.class);
        // The card option is checked by default, so the number and password typed here are
        // verified as a card without switching mode.
        assertTrue(((android.widget.CheckBox) make.findViewById(R.id.cardCheckBoxView)).isChecked());
        type(make, R.id.certificateTxt, "880000000003");
        type(make, R.id.certificatePasswordTxt, "345678");
        click(make, R.id.okBtn);
        // A card with a single product goes straight to the calendar, and the form closes itself,
        // as the next assertion shows.
        ScheduleCalendarActivity cal = shown(await(make, ScheduleCalendarActivity.class));
        assertTrue(make.isFinishing());
        assertEquals("选择时间和分院", text(cal, R.id.titleTxt));
        // Row 0 of the calendar is the examinee, filled in from the card's holder.
        assertEquals("王芳", row(cal, 0));
    }

    /** By ID with several cards → the product list; "预约" on a row books that card. */
    @Test
    public void productListBooksTheChosenCard() throws Exception {
        loggedIn("13900000028");
        MakeAppointmentActivity make = Robolectric.buildActivity(MakeAppointmentActivity.class).setup().get();
        // Switching to ID mode shows the name field.
        click(make, R.id.identifyCheckBoxView);
        assertEquals(View.VISIBLE, make.findViewById(R.id.username_ll).getVisibility());
        type(make, R.id.certificateTxt, "110101199001011234");
        type(make, R.id.identifyNameTxt, "李明");
        click(make, R.id.okBtn);
        MedicalProductListActivity list = await(make, MedicalProductListActivity.class);
        // This ID owns several cards, so verification opens the product list instead of the
        // calendar, and both cards are listed.
        awaitText(list, "卡号：880000000002");
        assertShows(list.findViewById(R.id.pullToRefreshRecycleView), "父母关爱套餐", "卡号：880000000001");

        // The row holding the booking button is reached by climbing two parents up from the
        // card-number text. This depends on the row layout nesting that text exactly two levels
        // under the row's root.
        View row = (View) withText(list.getWindow().getDecorView(), "卡号：880000000002").getParent().getParent();
        withText(row, "预约").performClick();
        Intent intent = started(list);
        assertEquals(ScheduleCalendarActivity.class.getName(), intent.getComponent().getClassName());
        // The card number passed on is the one from the tapped row, not the first card in the
        // list.
        assertEquals("880000000002", intent.getStringExtra("cardNo"));
        assertEquals("2", intent.getStringExtra("reserveType"));
        ScheduleCalendarActivity cal = shown(next(list, ScheduleCalendarActivity.class));
        assertEquals("产品名称：父母关爱套餐", text(cal, R.id.productNameTv));
    }

    /**
     * Rows and pickers, a day on the month calendar, courier delivery → detail with branch and date;
     * it is listed as booked; its detail; cancelled, it leaves the booked tab.
     */
    @Test
    public void bookSeeAndCancel() throws Exception {
        loggedIn("13900000029");
        ScheduleCalendarActivity cal = calendarOfCard("880000000001", "123456");
        assertEquals("李明", row(cal, 0));
        // Calendar rows are used by index: 0 examinee, 1 ID, 2 phone, 3 region, 4 branch, 5 report
        // form and 6 address. Row 6 exists only while courier delivery is chosen.
        clickRow(cal, 2);
        edit("13911112222");
        clickRow(cal, 3);
        // Wheel choices are made by position. Region 1 is chosen, then branch 0 of that region.
        // Report-form position 1 is courier delivery, which opens the address dialog.
        wheel(1);
        assertEquals("上海", row(cal, 3));
        clickRow(cal, 4);
        wheel(0);
        assertEquals("康宁体检中心(徐汇分院)", row(cal, 4));
        clickRow(cal, 5);
        wheel(1);
        Dialog address = ShadowDialog.getLatestDialog();
        // The dialog's title container is expected to be 300dp wide, converted to pixels. At
        // density 1.5 that is Math.round(300 * 1.5) = 450 px.
        assertEquals("the dialog opens at its 300dp", Math.round(300 * cal.getResources().getDisplayMetrics().density),
                ((View) address.findViewById(R.id.tv_title).getParent()).getWidth());
        ((android.widget.EditText) address.findViewById(R.id.addressEditText)).setText("上海市长宁区1号");
        ((android.widget.EditText) address.findViewById(R.id.contactEdittext)).setText("李明");
        address.findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("上海市长宁区1号", row(cal, 6));

        click(cal, R.id.scroll_switch);
        click(cal, R.id.next_month);
        // The day is built from the same week-ahead date the calendar first shows, moved on by one
        // month to match the single next_month click, and pinned to the 10th.
        CalendarDate day = new CalendarDate().modifyWeek(1).modifyMonth(1);
        day.setDay(10);
        tapDay(cal, day);
        assertEquals(day.getMonth() + "", text(cal, R.id.show_month_view));
        click(cal, R.id.okBtn);
        ScheduleDetailActivity detail = await(cal, ScheduleDetailActivity.class);
        assertEquals("预约成功!", lastToast());
        // The from extra "calendarReserve" marks a new booking. A reschedule arrives with
        // "calendar" instead, as the reschedule test below checks.
        assertEquals("calendarReserve", detail.getIntent().getStringExtra("from"));
        awaitText(detail, "体检机构：康宁体检中心(徐汇分院)");
        assertShows(detail.getWindow().getDecorView(), "时    间：" + ymd(day), "手机号：13911112222",
                "收件地址：上海市长宁区1号", "收件人电话：13911112222");
        click(detail, R.id.goBackBtn);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.i_mine);
        idle();
        click(main, R.id.myappointmentBtn);
        MyMedicalPlanActivity plans = next(main, MyMedicalPlanActivity.class);
        assertEquals("我的预约", text(plans, R.id.titleTxt));
        // Tab 0 may show another product or an empty message. The test only needs the tab loaded
        // before checking that the just-booked product is absent from it.
        waitUntil(() -> texts(tab(plans, "0")).contains("入职标准套餐") || texts(tab(plans, "0")).contains("没有内容"));
        assertTrue(!texts(tab(plans, "0")).contains("入职基础套餐"));
        // Tab 1 holds booked appointments. The new one shows there with its date, its examinee and
        // a reschedule button.
        showTab(plans, 1);
        waitUntil(() -> texts(tab(plans, "1")).contains("体检时间:" + ymd(day)));
        assertShows(tab(plans, "1"), "入职基础套餐", "体检人:李明", "改约");

        tap(withText(tab(plans, "1"), "入职基础套餐"));
        ScheduleDetailActivity booked = next(plans, ScheduleDetailActivity.class);
        awaitText(booked, "体检机构：康宁体检中心(徐汇分院)");
        assertShows(booked.getWindow().getDecorView(), "时    间：" + ymd(day), "产品名称：入职基础套餐");
        // Cancelling asks for confirmation in a dialog, and the cancellation goes ahead only after
        // its confirm button is pressed.
        click(booked, R.id.cancleAppointmentBtn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertShows(confirm.getWindow().getDecorView(), "确定要取消本次的预约么？");
        confirm.findViewById(R.id.tv_sure).performClick();
        waitUntil(booked::isFinishing);
        assertEquals("取消预约成功", lastToast());
        // Once cancelled, the product leaves tab 1 and shows in tab 0 again.
        waitUntil(() -> !texts(tab(plans, "1")).contains("入职基础套餐"));
        showTab(plans, 0);
        waitUntil(() -> texts(tab(plans, "0")).contains("入职基础套餐"));
    }

    /** No contacts yet, but the account holder's own row is there; a contact is added; the list reloads and the chosen one comes back to the calendar. */
    @Test
    public void chooseTheExaminee() throws Exception {
        loggedIn("13900000030");
        ScheduleCalendarActivity cal = calendarOfCard("880000000004", "456789");
        // This card brings no holder, so the examinee row starts out showing the placeholder.
        assertEquals("请选择", row(cal, 0));
        clickRow(cal, 0);
        SelectMedicalPersonActivity choose = next(cal, SelectMedicalPersonActivity.class);
        assertEquals("选择体检人", text(choose, R.id.titleTxt));
        awaitText(choose, "13900000030");
        // Confirming with nothing chosen shows a toast and keeps the picker open. The account
        // holder's own row is listed but not preselected.
        click(choose, R.id.choosePersonOkBtn);
        assertEquals("请选择一位体检人", lastToast());

        click(choose, R.id.addContractBtn);
        EditorUserInfoActivity editor = next(choose, EditorUserInfoActivity.class);
        type(editor, R.id.userNameEdittext, "赵六");
        type(editor, R.id.userNickeEdittext, "小赵");
        type(editor, R.id.userPhoneEdittext, "13922223333");
        type(editor, R.id.identityEdittext, "110101199202023456");
        click(editor, R.id.saveInfoBtn);
        waitUntil(editor::isFinishing);
        // The editor's result is delivered to the picker by hand. This is what makes the picker
        // reload, so the new contact and the holder's row are both shown.
        shadowOf(choose).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View contact = awaitText(choose, "赵六");
        assertShows(choose.findViewById(R.id.pullToRefreshRecycleView), "13900000030");
        tap(contact);
        click(choose, R.id.choosePersonOkBtn);
        assertTrue(choose.isFinishing());
        // 0x42 (66) is the result code the picker returns on a choice. Fed back to the calendar,
        // it fills rows 0, 1 and 2 from the chosen contact.
        assertEquals(0x42, shadowOf(choose).getResultCode());
        shadowOf(cal).receiveResult(choose.getIntent(), 0x42, shadowOf(choose).getResultIntent());
        idle();
        assertEquals("赵六", row(cal, 0));
        assertEquals("13922223333", row(cal, 2));
        assertEquals("110101199202023456", row(cal, 1));
    }

    /** "改约": the booked row reopens the calendar prefilled (branch, self-pickup report); a new day changes the booking; once examined it is done. */
    @Test
    public void rescheduleFromTheBookedTab() throws Exception {
        loggedIn("13900000031");
        ScheduleCalendarActivity cal = calendarOfCard("880000000001", "123456");
        // Branch 1 and report form 2 (self-pickup) are chosen, so no address is asked for before
        // booking.
        clickRow(cal, 4);
        wheel(1);
        clickRow(cal, 5);
        wheel(2);
        click(cal, R.id.okBtn);
        ScheduleDetailActivity detail = await(cal, ScheduleDetailActivity.class);
        awaitText(detail, "体检机构：康宁体检中心(国贸分院)");
        click(detail, R.id.goBackBtn);

        MyMedicalPlanActivity plans = Robolectric.buildActivity(MyMedicalPlanActivity.class).setup().get();
        showTab(plans, 1);
        View change = awaitText(plans, "改约");
        change.performClick();
        // The reschedule button opens the calendar with the booking's branch and report form
        // already filled in.
        ScheduleCalendarActivity again = shown(next(plans, ScheduleCalendarActivity.class));
        assertEquals("改约", text(again, R.id.titleTxt));
        assertEquals("康宁体检中心(国贸分院)", row(again, 4));
        assertEquals("纸质报告自取", row(again, 5));
        CalendarDate day = new CalendarDate().modifyWeek(1).modifyMonth(1);
        // The new day is the 1st of the month after the week-ahead date, so it differs from the
        // day booked above.
        day.setDay(1);
        click(again, R.id.scroll_switch);
        click(again, R.id.next_month);
        tapDay(again, day);
        click(again, R.id.okBtn);
        ScheduleDetailActivity changed = await(again, ScheduleDetailActivity.class);
        // The from extra "calendar" marks a reschedule, and its detail screen hides the cancel
        // button.
        assertEquals("calendar", changed.getIntent().getStringExtra("from"));
        assertEquals(View.GONE, changed.findViewById(R.id.cancleAppointmentBtn).getVisibility());
        awaitText(changed, "时    间：" + ymd(day));
        assertShows(changed.getWindow().getDecorView(), "体检报告形式：纸质报告自取");
        click(changed, R.id.goBackBtn);
        waitUntil(() -> texts(tab(plans, "1")).contains("体检时间:" + ymd(day)));
        // The old day no longer appears in tab 1, so the reschedule replaced the booking rather
        // than adding a second one.
        assertNull(withText(tab(plans, "1"), "体检时间:" + ymd(new CalendarDate().modifyWeek(1))));

        // The test server marks the booking as examined. It then moves to tab 2, where no
        // reschedule button is offered.
        server.markExamined(changed.getIntent().getStringExtra("reservationId"));
        showTab(plans, 2);
        waitUntil(() -> texts(tab(plans, "2")).contains("体检时间:" + ymd(day)));
        assertNull(withText(tab(plans, "2"), "改约"));
    }
}
