/*
 * Checks the rules the appointment screens enforce and their error paths. These cover the required
 * fields for card and ID verification and what a booking needs before it is sent. They also cover
 * how region, branch, typed phone and ID, and the selected day carry into the booking, and the
 * refusal of a card that is already booked. The last checks are the reloading of the examinee
 * picker and the background of rows reused in the appointment lists. Most tests log in with a
 * distinct number, open the calendar through a card and read the outcome on the detail screen that
 * a successful booking opens. The two helpers at the end save a contact through the editor and
 * feed an examinee choice back to the calendar as the picker would.
 */
package com.evvabex.healthy.ui.journey;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.ReserveBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.journey.viewdelegates.PlanProductViewDelegate;
import com.evvabex.healthy.ui.journey.viewdelegates.PlanVerifyProductViewDelegate;
import com.evvabex.healthy.ui.user.EditorUserInfoActivity;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;
import com.ldf.calendar.model.CalendarDate;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the appointment screens rest on. */
public class AppointmentRulesTest extends JourneyTest {

    /** Verification refuses empty fields before asking, and stays on the form when the server refuses. */
    @Test
    public void verifyChecksItsFields() throws Exception {
        loggedIn("13900000101");
        // With both fields empty, the card number is checked first and the password second. Each
        // check has its own toast and runs before any request.
        MakeAppointmentActivity make = verifyCard("", "");
        assertEquals("请输入卡号", lastToast());
        type(make, R.id.certificateTxt, "880000000001");
        click(make, R.id.okBtn);
        assertEquals("请输入卡号密码", lastToast());
        type(make, R.id.certificatePasswordTxt, "000000");
        click(make, R.id.okBtn);
        // A wrong password reaches the server, and its refusal is shown as a toast. Nothing is
        // started and the form stays open, so the ID path below runs on the same screen.
        waitUntil(() -> ShadowToast.showedToast("卡号或密码错误"));
        assertFalse(make.isFinishing());
        assertNull(started(make));

        // In ID mode the ID number goes into the same field as the card number, and a name is
        // required as well.
        click(make, R.id.identifyCheckBoxView);
        type(make, R.id.certificateTxt, "110101198505052345");
        click(make, R.id.okBtn);
        assertEquals("请输入用户名", lastToast());
        type(make, R.id.identifyNameTxt, "王芳");
        click(make, R.id.okBtn);
        ScheduleCalendarActivity cal = shown(await(make, ScheduleCalendarActivity.class));
        assertEquals("王芳", row(cal, 0));
    }

    /** Booking needs an examinee and a branch; courier delivery asks for the address first. */
    @Test
    public void bookingWarnsOfWhatIsMissing() throws Exception {
        loggedIn("13900000102");
        ScheduleCalendarActivity cal = calendarOfCard("880000000004", "456789");
        // The checks run in a fixed order: examinee first, then branch. The address is asked for
        // only after both are set.
        click(cal, R.id.okBtn);
        assertEquals("请选择体检人", lastToast());
        pick(cal, "钱七", "13933334444", "110101199303034567");
        click(cal, R.id.okBtn);
        assertEquals("请选择分院信息", lastToast());
        clickRow(cal, 4);
        wheel(0);
        clickRow(cal, 5);
        wheel(1);
        Dialog address = ShadowDialog.getLatestDialog();
        // Cancelling the address dialog leaves courier delivery chosen with no address. Pressing
        // OK then reopens the dialog instead of booking.
        address.findViewById(R.id.tv_cancle).performClick();
        click(cal, R.id.okBtn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(cal));
        clickRow(cal, 5);
        wheel(2);
        // Switching to self-pickup removes the address row, leaving six rows, numbered 0 to 5.
        assertEquals(6, ((android.support.v7.widget.RecyclerView) cal.findViewById(R.id.list)).getAdapter().getItemCount());
        click(cal, R.id.okBtn);
        ScheduleDetailActivity detail = await(cal, ScheduleDetailActivity.class);
        awaitText(detail, "体检人：钱七");
        assertShows(detail.getWindow().getDecorView(), "体检报告形式：纸质报告自取");
    }

    /** A new region drops the branch of the old one; its branch wheel starts at its first branch. */
    @Test
    public void anotherRegionNeedsItsOwnBranch() throws Exception {
        loggedIn("13900000103");
        ScheduleCalendarActivity cal = calendarOfCard("880000000001", "123456");
        // Row 3 starts on the card's default region. A branch is chosen there, and picking another
        // region then resets the branch row to the placeholder.
        assertEquals("北京", row(cal, 3));
        clickRow(cal, 4);
        wheel(1);
        assertEquals("康宁体检中心(国贸分院)", row(cal, 4));
        clickRow(cal, 3);
        wheel(1);
        assertEquals("请选择", row(cal, 4));
        click(cal, R.id.okBtn);
        assertEquals("请选择分院信息", lastToast());
        clickRow(cal, 4);
        // Confirming the branch wheel without moving it takes the first branch of the new region.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("康宁体检中心(徐汇分院)", row(cal, 4));
    }

    /** Phone and ID typed on the form are the ones booked, also when the examinee is picked afterwards. */
    @Test
    public void typedPhoneAndIdAreBooked() throws Exception {
        loggedIn("13900000104");
        ScheduleCalendarActivity cal = calendarOfCard("880000000004", "456789");
        // The phone and ID typed first are kept when an examinee is picked afterwards, even though
        // the picked person brings a different phone and an empty ID.
        clickRow(cal, 1);
        edit("110101199404045678");
        clickRow(cal, 2);
        edit("13955556666");
        pick(cal, "孙八", "13900009999", "");
        assertEquals("13955556666", row(cal, 2));
        clickRow(cal, 4);
        wheel(0);
        click(cal, R.id.okBtn);
        ScheduleDetailActivity detail = await(cal, ScheduleDetailActivity.class);
        awaitText(detail, "手机号：13955556666");
        assertShows(detail.getWindow().getDecorView(), "身份证：110101199404045678", "体检人：孙八");
    }

    /** The calendar sends the day it shows selected: after paging away and back, after "today", on reschedule. */
    @Test
    public void theSelectedDayIsTheBookedDay() throws Exception {
        loggedIn("13900000105");
        ScheduleCalendarActivity cal = calendarOfCard("880000000001", "123456");
        // The calendar opens on the month of the date one week from today.
        CalendarDate weekAhead = new CalendarDate().modifyWeek(1);
        assertEquals(weekAhead.getMonth() + "", text(cal, R.id.show_month_view));
        click(cal, R.id.scroll_switch);
        CalendarDate later = weekAhead.modifyMonth(2);
        later.setDay(3);
        click(cal, R.id.next_month);
        click(cal, R.id.next_month);
        // Paging one month further and back again must keep the tapped day selected and its month
        // shown.
        tapDay(cal, later);
        click(cal, R.id.next_month);
        click(cal, R.id.last_month);
        assertEquals(later.getMonth() + "", text(cal, R.id.show_month_view));
        clickRow(cal, 4);
        wheel(0);
        click(cal, R.id.okBtn);
        ScheduleDetailActivity detail = await(cal, ScheduleDetailActivity.class);
        awaitText(detail, "时    间：" + ymd(later));

        // The reschedule intent is built by hand with the extras used here: plan type 1, the
        // booking id, reserve type "0" and the product name.
        Intent change = new Intent(detail, ScheduleCalendarActivity.class);
        change.putExtra("planTypeValue", 1);
        change.putExtra("reservationId", detail.getIntent().getStringExtra("reservationId"));
        change.putExtra("reserveType", "0");
        change.putExtra("productName", "入职基础套餐");
        ScheduleCalendarActivity again = shown(Robolectric.buildActivity(ScheduleCalendarActivity.class, change).setup().get());
        // The reschedule calendar shows the booked day's month only after it has loaded the
        // booking, hence the wait.
        waitUntil(() -> text(again, R.id.show_month_view).equals(later.getMonth() + ""));
        clickRow(again, 4);
        wheel(1);
        // Only the branch is changed, and the booked day stays selected, so it is sent again.
        click(again, R.id.okBtn);
        ScheduleDetailActivity changed = await(again, ScheduleDetailActivity.class);
        awaitText(changed, "体检机构：康宁体检中心(国贸分院)");
        assertShows(changed.getWindow().getDecorView(), "时    间：" + ymd(later));

        ScheduleCalendarActivity third = shown(Robolectric.buildActivity(ScheduleCalendarActivity.class, change).setup().get());
        waitUntil(() -> text(third, R.id.show_month_view).equals(later.getMonth() + ""));
        // The today button returns to the week-ahead date, and OK then sends that date instead of
        // the earlier booked day.
        click(third, R.id.back_today_button);
        assertEquals(weekAhead.getMonth() + "", text(third, R.id.show_month_view));
        click(third, R.id.okBtn);
        ScheduleDetailActivity today = await(third, ScheduleDetailActivity.class);
        awaitText(today, "时    间：" + ymd(weekAhead));
    }

    /** A booked card cannot be booked again: the calendar closes with the server's reason. */
    @Test
    public void aBookedCardClosesTheCalendar() throws Exception {
        loggedIn("13900000106");
        ScheduleCalendarActivity cal = calendarOfCard("880000000001", "123456");
        // The intent is copied before booking, so that the second calendar opens for the same
        // card.
        Intent sameCard = new Intent(cal.getIntent());
        clickRow(cal, 4);
        wheel(0);
        click(cal, R.id.okBtn);
        await(cal, ScheduleDetailActivity.class);
        ScheduleCalendarActivity again = Robolectric.buildActivity(ScheduleCalendarActivity.class, sameCard).setup().get();
        // The server refuses the already-booked card, and the calendar finishes itself, showing
        // the server's message as a toast.
        waitUntil(again::isFinishing);
        assertEquals("该卡已预约，请在我的预约中改约", lastToast());
    }

    /** Choosing, then adding a contact: the list reloads from its start and the choice must be made again. */
    @Test
    public void addingAContactReloadsTheChoice() throws Exception {
        loggedIn("13900000107");
        // Seven contacts are saved, named with indexes 0 to 6 and with mobiles ending in that
        // index. The last one's row is then chosen.
        for (int i = 0; i < 7; i++) {
            save(Robolectric.buildActivity(EditorUserInfoActivity.class).setup().get(), "联系人" + i, "1390000000" + i);
        }
        SelectMedicalPersonActivity choose = Robolectric.buildActivity(SelectMedicalPersonActivity.class).setup().get();
        tap(awaitText(choose, "联系人6"));
        click(choose, R.id.addContractBtn);
        // The picker's own request is used to build the editor, so that the editor's result goes
        // back against that same request.
        Intent request = shadowOf(choose).getNextStartedActivityForResult().intent;
        EditorUserInfoActivity editor = save(Robolectric.buildActivity(EditorUserInfoActivity.class, request).setup().get(),
                "新联系人", "13977778888");
        shadowOf(choose).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        awaitText(choose, "新联系人");
        // The reload clears the earlier choice, so confirming now warns and the picker stays open.
        click(choose, R.id.choosePersonOkBtn);
        assertEquals("请选择一位体检人", lastToast());
        assertFalse(choose.isFinishing());
    }

    /** A row reused for a booked or done appointment drops the grey of the expired one it showed before. */
    @Test
    public void aReusedRowDropsTheExpiredGrey() {
        // Both list row delegates are checked. Each binds into one holder that is reused across
        // bindings, as a RecyclerView reuses a row.
        for (IRecycleItemView<BaseBean> rows : Arrays.asList(new PlanProductViewDelegate(), new PlanVerifyProductViewDelegate())) {
            RecycleViewHolder holder = new RecycleViewHolder(LayoutInflater.from(RuntimeEnvironment.getApplication())
                    .inflate(rows.getItemViewLayoutId(), null));
            // For plan types 1 and 2, an expired entry (reserveStatusValue 1) is bound first, then
            // a booked entry of that plan type. The row must end up white rather than keep the
            // expired entry's grey.
            for (int planType = 1; planType <= 2; planType++) {
                ReserveBean expired = new ReserveBean();
                expired.reserveStatusValue = 1;
                rows.convert(holder, expired, 0);
                ReserveBean booked = new ReserveBean();
                booked.planType = planType;
                rows.convert(holder, booked, 1);
                assertEquals(Color.WHITE, ((ColorDrawable) holder.getView(R.id.itemRootView).getBackground()).getColor());
            }
        }
    }

    /**
     * Types the name into both the name and nickname fields and uses a fixed ID. It then saves and
     * waits for the editor to finish, so its result code and data can be read afterwards.
     */
    private static EditorUserInfoActivity save(EditorUserInfoActivity editor, String name, String mobile) {
        type(editor, R.id.userNameEdittext, name);
        type(editor, R.id.userNickeEdittext, name);
        type(editor, R.id.userPhoneEdittext, mobile);
        type(editor, R.id.identityEdittext, "110101199001010000");
        click(editor, R.id.saveInfoBtn);
        waitUntil(editor::isFinishing);
        return editor;
    }

    /** The examinee picker's answer, as SelectMedicalPersonActivity returns it. */
    private static void pick(ScheduleCalendarActivity cal, String name, String mobile, String identity) {
        UserInfoBean person = new UserInfoBean();
        person.userName = name;
        person.userMobile = mobile;
        person.userIdentity = identity;
        Intent data = new Intent();
        data.putExtra("selectUserInfo", person);
        // The row click starts the picker. The started intent is then answered with code 0x42 and
        // the person under "selectUserInfo", without the picker ever running.
        clickRow(cal, 0);
        Intent request = shadowOf(cal).getNextStartedActivity();
        shadowOf(cal).receiveResult(request, 0x42, data);
        // Idling before returning lets callers read the rows that the result fills in.
        idle();
    }
}
