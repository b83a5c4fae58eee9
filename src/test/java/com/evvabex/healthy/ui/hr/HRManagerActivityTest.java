/*
 * Drives the HR menu link end to end under Robolectric. The first routing of the link lands on the
 * login screen, and a login with the typed name and password finishes that screen. Routing the
 * same link again then opens HRManagerActivity, whose rows are checked by title and by where a tap
 * leads. Two menu icons are covered: one whose rows carry links, and one whose row opens a
 * sub-menu instead. The login has to come first, because the second route is expected to reach the
 * HR screen only after that login has finished.
 */
package com.evvabex.healthy.ui.hr;

import android.content.Intent;
import android.widget.EditText;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.healthy.ui.home.SyncMenuActivity;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebRouteTest;

import org.junit.Test;

import static com.evvabex.healthy.ui.web.ListScreens.frames;
import static com.evvabex.healthy.ui.web.ListScreens.rowText;
import static com.evvabex.healthy.ui.web.ListScreens.rows;
import static com.evvabex.healthy.ui.web.ListScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HRManagerActivityTest extends WebRouteTest {
    private static final String HR_LINK = "evvabex://hrManager/new?appIconId=19&menuName=HR管家";

    /**
     * Joins the row titles with commas. A separator is added only once the builder is non-empty,
     * so rows A, B, C give "A,B,C" with no leading comma. Each row is cast to HealthyToolBean, so
     * a list holding any other row type throws ClassCastException.
     */
    private static String titles(HRManagerActivity a) {
        StringBuilder out = new StringBuilder();
        for (Object row : rows(a)) {
            out.append(out.length() == 0 ? "" : ",").append(((HealthyToolBean) row).title);
        }
        return out.toString();
    }

    /** The HR icon's link asks for the HR login, then opens the HR menu; its rows open their links. */
    @Test
    public void hrManager() throws Exception {
        UserLoginActivity login = route(HR_LINK, UserLoginActivity.class);
        assertEquals("请输入姓名", ((EditText) login.findViewById(R.id.loginUserTxtNick)).getHint().toString());
        ((EditText) login.findViewById(R.id.loginUserTxtNick)).setText("张经理");
        ((EditText) login.findViewById(R.id.loginUserTxtPassword)).setText("hr123456");
        click(login, R.id.loginUserBtn);
        waitUntil(login::isFinishing);

        HRManagerActivity hr = route(HR_LINK, HRManagerActivity.class);
        assertEquals("HR管家", text(hr, R.id.titleTxt));
        waitUntil(() -> rows(hr).size() == 3);
        // The wait above only proves that the first three rows arrived. The pause gives any
        // further page time to load, so the title check below would catch extra rows instead of
        // passing too early.
        Thread.sleep(1000); // time for any further page the list asks for
        frames();
        assertEquals("员工体检预约,员工健康管理,员工体检计划", titles(hr));
        assertEquals("员工体检预约", rowText(hr, 0, R.id.userNickTxt));
        tapRow(hr, 1);
        // Row 1's link is expected to be handed unchanged to the web screen as its URL extra.
        assertEquals("evvabex://healthyManager/new",
                next(hr, PublicWebviewActivity.class).getIntent().getStringExtra(PublicWebviewActivity.TAG_URL));

        // a menu whose row has no link: the row opens its own sub-menu
        HRManagerActivity more = route("evvabex://hrManager/new?appIconId=18", HRManagerActivity.class);
        assertEquals("HR管家", text(more, R.id.titleTxt));
        waitUntil(() -> rows(more).size() == 4);
        tapRow(more, 3);
        Intent sub = shadowOf(more).getNextStartedActivity();
        assertEquals(SyncMenuActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("健康档案", sub.getStringExtra("categoryName"));
        // The sub-menu receives the row's own category name and its icon id "12", not the icon id
        // 18 from the link that opened this menu.
        assertEquals("12", sub.getStringExtra("appIconId"));
    }
}
