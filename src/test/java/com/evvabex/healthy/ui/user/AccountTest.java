/*
 * Robolectric tests of the account screens run against ApiServer: login, HR login, registration,
 * password reset and change, profile and contact editing, avatar capture and crop, favourites,
 * settings and logout, and expired sessions. A @Before step logs out so that every test starts
 * anonymous. Static helpers build screens, follow started intents, click settings rows, confirm
 * dialogs and force RecyclerView layout so that row views exist. Results travel between activities
 * only when a test hands them over with `receiveResult`, so each screen's result code and intent
 * are carried to its caller by hand.
 */
package com.evvabex.healthy.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.IndexArticleBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.user.headericon.ModifyHeadPopMenu;
import com.evvabex.healthy.ui.user.headericon.SetHeadActivity;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.views.setting.SettingItem;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the app's start against the API stand-in, then the rules they rest on. */
public class AccountTest extends AppTest {
    /**
     * An 11-digit number that passes the register screen's local format check; "12345" is refused
     * by the same check further down.
     */
    static final String PHONE = "13800138000";
    /**
     * Used both on screen and in direct `post("user/login", ...)` calls, to check which password
     * the server currently accepts.
     */
    static final String PWD = "abc123";

    /**
     * Runs before each test, so no session left in the settings or their cache can leak into the
     * next test.
     */
    @Before
    public void loggedOut() {
        // Settings keep a static cache across tests in this JVM.
        UserLogoutLogic.userLogout();
    }

    // ---------------------------------------------------------------- helpers

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Signs up through the register screen with the code from the stand-in's SMS log. */
    static void signUpOnScreen(String phone, String pwd) {
        // `setup()` takes the activity through create, start and resume, so its click listeners
        // are wired before any field is typed.
        ActivityController<UserRegisterActivity> screen = Robolectric.buildActivity(UserRegisterActivity.class).setup();
        UserRegisterActivity reg = screen.get();
        type(reg, R.id.regUserTxtNick, phone);
        click(reg, R.id.btn_gain_smscode);
        // The SMS code is produced by the server after an asynchronous request, so the helper
        // polls the server's log until a code for this number appears.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(reg, R.id.regUserPassCode, server.lastSmsCode(phone));
        type(reg, R.id.regUserTxtNewPass, pwd);
        click(reg, R.id.registerUserBtn);
        // The register screen finishes itself only on success; a refused code would leave this
        // wait polling.
        waitUntil(reg::isFinishing);
        // Destroying the screen ends its lifecycle as the system would; this is why the controller
        // is kept rather than only the activity.
        screen.destroy();
    }

    /** Like next(), keeping the controller so that the screen can be destroyed as the system would. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        // `getNextStartedActivity` consumes the intent, so a second call sees the next one; null
        // means nothing was started, and the assertion reports that.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a new activity, so extras set by the caller reach
        // it exactly as they were sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static MainActivity startOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling before and after the tab switch lets the pager attach its fragments and run their
        // posted loads before any view is looked up.
        idle();
        ((ViewPager) main.findViewById(R.id.homevp)).setCurrentItem(tab, false);
        idle();
        return main;
    }

    static SetEvvabexActivity settingsFromMineTab() {
        MainActivity main = startOnTab(3);
        click(main, R.id.user_settings_txt);
        return next(main, SetEvvabexActivity.class);
    }

    /**
     * Collects the visible row titles in adapter order, skipping rows whose title is empty, so
     * only the named rows are compared.
     */
    static List<String> rowTitles(SetEvvabexActivity set) {
        ListAdapter ad = ((ListView) set.findViewById(R.id.act_settings_listview)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            String t = ((SettingItem) ad.getItem(i)).getTitle();
            if (!t.isEmpty()) {
                titles.add(t);
            }
        }
        return titles;
    }

    /** The bound view of a settings row, after the row was clicked the way the list clicks it. */
    static View clickRow(SetEvvabexActivity set, String title) {
        // Finds the first row with this title, binds a fresh view for it, and clicks it through
        // `performItemClick` with the same position and id that the list's listener would receive.
        ListView lv = set.findViewById(R.id.act_settings_listview);
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (title.equals(((SettingItem) ad.getItem(i)).getTitle())) {
                View row = ad.getView(i, null, lv);
                lv.performItemClick(row, i, ad.getItemId(i));
                // Idling runs any activity start or dialog that the click posted before the caller
                // inspects them.
                idle();
                return row;
            }
        }
        // Reached only if no row carries the title, for example an account row shown to an
        // anonymous user.
        throw new AssertionError("no row " + title);
    }

    static void confirmDialog(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The two confirming labels map to the positive button and every other label to the
        // negative one; e.g. "删除" gives BUTTON_POSITIVE. The next assertion fails if the chosen
        // button has a different label.
        int which = "果断退出".equals(button) || "删除".equals(button) ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE;
        assertEquals(button, ((AlertDialog) d).getButton(which).getText().toString());
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * The pull-to-refresh wrapper holds the RecyclerView; `get()` unwraps it.
     */
    static RecyclerView list(Activity a) {
        return ((PullToRefreshRecycleView) a.findViewById(R.id.pullToRefreshRecycleView)).get();
    }

    @SuppressWarnings("unchecked")
    static List<Object> rows(RecyclerView list) {
        return ((MultiRecycleAdapter<Object, ?>) list.getAdapter()).getData();
    }

    /** The view of an adapter row once the list has laid it out. */
    static View rowView(RecyclerView list, int position) {
        // Robolectric gives the list no real layout pass, so each poll measures and lays it out at
        // a fixed 1080×2000 until a view holder exists for the position.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again after the wait because the lambda cannot hand its result out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void logInFromMineTab() {
        // Signing up on screen also leaves a session, so the test logs out to make the login
        // button show on the mine tab.
        signUpOnScreen(PHONE, PWD);
        UserLogoutLogic.userLogout();
        MainActivity main = startOnTab(3);
        click(main, R.id.loginBtn);
        UserLoginActivity login = next(main, UserLoginActivity.class);
        type(login, R.id.loginUserTxtNick, PHONE);
        type(login, R.id.loginUserTxtPassword, PWD);
        click(login, R.id.loginUserBtn);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", lastToast());
        // 512 is the result code the login screen is expected to set on success; a caller using
        // onActivityResult would see this value.
        assertEquals(512, shadowOf(login).getResultCode());
        // The session lives in the settings table, not only in the cache.
        Settings.clearCache();
        assertEquals(PHONE, Settings.get("user_nick"));
        assertEquals(PHONE, Settings.get("user_mobile"));
        assertEquals("1", Settings.get("user_type"));
        assertFalse(Settings.get("user_id").isEmpty());
        assertFalse(Settings.get("user_access_token").isEmpty());
        assertFalse(Settings.get("user_expire").isEmpty());
        // The mine tab redraws its header when it is selected again.
        ViewPager pager = main.findViewById(R.id.homevp);
        // Selecting another tab and then the mine tab again is what triggers the header redraw
        // that shows the nick.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        idle();
        assertEquals(PHONE, text(main, R.id.nickTxt));
        // Back on the home tab, the logged-in user gets the articles of the stand-in's data file.
        pager.setCurrentItem(0, false);
        waitUntil(() -> find(main.getWindow().getDecorView(), "办公室颈椎保健操") != null);
    }

    @Test
    public void hrLoginFromHomeHeader() {
        MainActivity main = startOnTab(0);
        click(main, R.id.hrLoginBtn);
        UserLoginActivity login = next(main, UserLoginActivity.class);
        // Opened from the home header, the login screen changes its hint and hides registration,
        // so the same activity serves a second kind of account.
        assertEquals("请输入姓名", ((EditText) login.findViewById(R.id.loginUserTxtNick)).getHint().toString());
        assertEquals(View.GONE, login.findViewById(R.id.registerNewUserBtn).getVisibility());
        type(login, R.id.loginUserTxtNick, "张经理");
        type(login, R.id.loginUserTxtPassword, "hr123456");
        click(login, R.id.loginUserBtn);
        waitUntil(login::isFinishing);
        // The HR account must count as logged in and as an administrator, unlike the phone
        // accounts used elsewhere.
        assertFalse(UserLogic.isAnonymouse());
        assertTrue(UserLogic.isAdministrator());
    }

    @Test
    public void registerWithSmsCode() {
        MainActivity main = startOnTab(3);
        click(main, R.id.regBtn);
        ActivityController<UserRegisterActivity> screen = nextScreen(main, UserRegisterActivity.class);
        UserRegisterActivity reg = screen.get();
        type(reg, R.id.regUserTxtNick, PHONE);
        click(reg, R.id.btn_gain_smscode);
        TextView codeBtn = reg.findViewById(R.id.btn_gain_smscode);
        // The code button is disabled at once on click, before the server has answered.
        assertFalse(codeBtn.isEnabled());
        // The pattern accepts any count in the fifties, so the check does not depend on exactly
        // when the countdown ticks.
        waitUntil(() -> codeBtn.getText().toString().matches("5\\d秒后重新获取"));
        assertEquals("验证码已经发出,请注意查收哦~", lastToast());
        // The code is read from the server's SMS log rather than typed as a constant, so it
        // matches whatever the server issued.
        type(reg, R.id.regUserPassCode, server.lastSmsCode(PHONE));
        type(reg, R.id.regUserTxtNewPass, PWD);
        click(reg, R.id.registerUserBtn);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", lastToast());
        assertEquals(PHONE, UserLogic.getUserNick());
        // A successful registration logs the user in, so a token is stored without a separate
        // login.
        assertFalse(UserLogic.getToken().isEmpty());
        screen.destroy();
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        signUpOnScreen(PHONE, PWD);
        UserLogoutLogic.userLogout();
        MainActivity main = startOnTab(3);
        click(main, R.id.loginBtn);
        UserLoginActivity login = next(main, UserLoginActivity.class);
        click(login, R.id.forgetPwdBtn);
        ActivityController<UserRePasswordActivity> screen = nextScreen(login, UserRePasswordActivity.class);
        UserRePasswordActivity reset = screen.get();
        type(reset, R.id.regUserTxtNick, PHONE);
        click(reset, R.id.btn_gain_smscode);
        // Both conditions are waited for because the code and the confirming toast arrive at
        // different moments.
        waitUntil(() -> server.lastSmsCode(PHONE) != null && "验证码已经发出,请注意查收哦~".equals(lastToast()));
        type(reset, R.id.regUserPassCode, server.lastSmsCode(PHONE));
        type(reset, R.id.regUserTxtNewPass, "newpw9");
        click(reset, R.id.resetPasswordUserBtn);
        waitUntil(reset::isFinishing);
        assertEquals("新密码设置成功，请重新登录!", lastToast());
        // On success the reset screen starts a fresh login screen, which is then used to log in
        // with the new password.
        UserLoginActivity fresh = next(reset, UserLoginActivity.class);
        screen.destroy();
        type(fresh, R.id.loginUserTxtNick, PHONE);
        type(fresh, R.id.loginUserTxtPassword, "newpw9");
        click(fresh, R.id.loginUserBtn);
        waitUntil(fresh::isFinishing);
        assertEquals(PHONE, UserLogic.getUserNick());
        // The old password must now be refused: any non-zero errno passes.
        assertTrue(post("user/login", "mobile", PHONE, "password", PWD).getInt("errno") != 0);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        signUpOnScreen(PHONE, PWD);
        // Reaches settings through the mine tab; as a logged-in user the list includes the
        // password row.
        SetEvvabexActivity set = settingsFromMineTab();
        clickRow(set, "登录密码");
        UserChangePassword change = next(set, UserChangePassword.class);
        assertEquals("修改密码", text(change, R.id.titleTxt));
        type(change, R.id.old_pwd, PWD);
        type(change, R.id.pwd, "second2");
        type(change, R.id.confirm_pwd, "second2");
        click(change, R.id.changePswdBtn);
        waitUntil(change::isFinishing);
        assertEquals("修改成功", lastToast());
        // Logging in directly through the API with the new password confirms the change reached
        // the server, and not just the screen.
        assertEquals(0, post("user/login", "mobile", PHONE, "password", "second2").getInt("errno"));
        assertFalse(UserLogic.isAnonymouse());
    }

    @Test
    public void viewProfileFromHomeHeader() {
        signUpOnScreen(PHONE, PWD);
        MainActivity main = startOnTab(0);
        click(main, R.id.headIconView);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitUntil(() -> PHONE.equals(text(info, R.id.userPhoneEdittext)));
        assertEquals("我的信息", text(info, R.id.titleTxt));
        assertEquals(PHONE, text(info, R.id.userNameEdittext));
        assertEquals(PHONE, text(info, R.id.userNickeEdittext));
    }

    @Test
    @Config(qualifiers = "tr") // a Turkish device: "Info" lowercases to a dotless i there
    public void profileScreenShowsItsLayoutUnderTurkishLocale() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertNotNull(info.findViewById(R.id.userPhoneEdittext));
    }

    @Test
    public void editProfile() {
        signUpOnScreen(PHONE, PWD);
        // The "mine" value of the `wherefrom` extra opens the profile as the user's own, which
        // changes what the editor shows.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("wherefrom", "mine"))
                .setup().get();
        waitUntil(() -> PHONE.equals(text(info, R.id.userPhoneEdittext)));
        click(info, R.id.editInfoBtn);
        EditorUserInfoActivity editor = next(info, EditorUserInfoActivity.class);
        // The address field is hidden when editing one's own profile, whereas the contact editor
        // opened without extras shows it.
        assertEquals(View.GONE, editor.findViewById(R.id.addressView).getVisibility());
        assertEquals(PHONE, text(editor, R.id.userPhoneEdittext));
        type(editor, R.id.userNameEdittext, "王小明");
        type(editor, R.id.identityEdittext, "110101199001011234");
        click(editor, R.id.sexBoyCheckBoxView);
        click(editor, R.id.saveInfoBtn);
        waitUntil(editor::isFinishing);
        assertEquals("更新成功", lastToast());
        // The editor's result is handed back to the profile screen, which then reloads and shows
        // the saved fields.
        shadowOf(info).receiveResult(new Intent(info, EditorUserInfoActivity.class), shadowOf(editor).getResultCode(), null);
        waitUntil(() -> "王小明".equals(text(info, R.id.userNameEdittext)));
        assertEquals("男", text(info, R.id.userSexEdittext));
        assertEquals("110101199001011234", text(info, R.id.identityEdittext));
    }

    @Test
    public void contactsAddEditDelete() {
        signUpOnScreen(PHONE, PWD);
        MyContactListActivity contacts = Robolectric.buildActivity(MyContactListActivity.class).setup().get();
        // A new account has no contacts, so the list first shows its empty text.
        waitUntil(() -> "没有联系人，赶快去添加吧".equals(text(contacts, R.id.list_empty_text)));

        click(contacts, R.id.addContractBtn);
        EditorUserInfoActivity add = next(contacts, EditorUserInfoActivity.class);
        assertEquals("编辑资料", text(add, R.id.titleTxt));
        type(add, R.id.userNameEdittext, "李明");
        type(add, R.id.userNickeEdittext, "小明");
        type(add, R.id.userPhoneEdittext, "13911112222");
        type(add, R.id.identityEdittext, "110101199001011234");
        type(add, R.id.addressEditText, "北京");
        click(add, R.id.sexBoyCheckBoxView);
        click(add, R.id.saveInfoBtn);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", lastToast());
        // 48 is passed as the result code the contact list reacts to by reloading; without this
        // hand-over the new contact never appears.
        shadowOf(contacts).receiveResult(new Intent(contacts, EditorUserInfoActivity.class), 48, null);
        RecyclerView list = list(contacts);
        waitUntil(() -> rows(list).size() == 1);

        // A row opens the editor filled from the list's bean (nick and sex included).
        rowView(list, 0).performClick();
        idle();
        EditorUserInfoActivity edit = next(contacts, EditorUserInfoActivity.class);
        assertEquals("小明", text(edit, R.id.userNickeEdittext));
        // The sex box is restored from the list's bean, showing that the bean carries sex as well
        // as the name.
        assertTrue(((CheckBox) edit.findViewById(R.id.sexBoyCheckBoxView)).isChecked());
        type(edit, R.id.userNameEdittext, "李明明");
        click(edit, R.id.saveInfoBtn);
        waitUntil(edit::isFinishing);
        shadowOf(contacts).receiveResult(new Intent(contacts, EditorUserInfoActivity.class), 48, null);
        // The reload starts again from the first page, so the edited contact is shown.
        waitUntil(() -> rows(list).size() == 1 && "李明明".equals(((UserInfoBean) rows(list).get(0)).userName));
        // The row's nick view shows the edited name.
        assertEquals("李明明", ((TextView) rowView(list, 0).findViewById(R.id.userNickTxt)).getText().toString());

        // A long press on a row offers deletion; `confirmDialog` then presses the dialog's
        // positive button.
        rowView(list, 0).performLongClick();
        idle();
        confirmDialog("删除");
        waitUntil(() -> "删除成功".equals(lastToast()));
        // After deletion the list's data is empty again, with no reload needed from the test.
        assertEquals(0, rows(list).size());
    }

    /** Whether a header's avatar shows a loaded picture rather than the default avatar (also the load's error picture). */
    static boolean showsPicture(Activity a, int id) {
        // A null drawable counts as no picture; otherwise the drawable must not have been created
        // from the default avatar resource.
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() != R.mipmap.im_user_avatar_icon;
    }

    @Test
    public void avatarFromCameraThroughCrop() throws Exception {
        signUpOnScreen(PHONE, PWD);
        Application app = RuntimeEnvironment.getApplication();
        // Both camera and microphone are granted here; the next test grants only the camera to
        // show that the microphone is not needed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The capture path is prepared only when external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity main = startOnTab(3);
        click(main, R.id.user_settings_txt);
        SetEvvabexActivity set = next(main, SetEvvabexActivity.class);
        clickRow(set, "头像");
        ModifyHeadPopMenu menu = next(set, ModifyHeadPopMenu.class);
        LinearLayout items = menu.findViewById(R.id.lib_core_ui_viewContent);
        // The menu has exactly 3 items; the first is the camera and the second the gallery.
        assertEquals(3, items.getChildCount());
        TextView camera = items.getChildAt(0).findViewById(R.id.lib_core_ui_menu_pop_btn);
        assertEquals("拍照", camera.getText().toString());
        camera.performClick();
        idle();

        // The camera app answers through its result: the photo is written to EXTRA_OUTPUT.
        Intent capture = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's FileProvider, so the camera app writes through the
        // provider instead of to a raw file path.
        assertEquals("com.evvabex.healthy.fileprovider", output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        // The provider maps "camera_photos" to the file system root (res/xml/file_paths.xml).
        File shot = new File(output.getPath().substring("/camera_photos".length()));
        // A 400×300 JPEG is written where the camera would have put it, big enough to pass the
        // crop screen's size check.
        try (OutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Data is null because the photo is reached through EXTRA_OUTPUT, not through the result
        // intent.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);

        SetHeadActivity head = next(menu, SetHeadActivity.class);
        assertEquals("编辑头像", text(head, R.id.titleTxt));
        // The buttons show only once the picture has loaded and the crop box is ready.
        waitUntil(() -> head.findViewById(R.id.rotateOkBtn).getVisibility() == View.VISIBLE);
        // Rotate-left shows the rotate-right icon mirrored: the other direction.
        assertEquals(-1f, head.findViewById(R.id.rotateLeftBtn).getScaleX(), 0f);
        click(head, R.id.rotateOkBtn);
        waitUntil(head::isFinishing);
        idle();
        assertEquals("裁剪图片", lastToast());
        // 3 is the crop screen's success code, and its result intent carries the cropped file's
        // path.
        assertEquals(3, shadowOf(head).getResultCode());
        Intent cropped = shadowOf(head).getResultIntent();
        shadowOf(menu).receiveResult(new Intent(menu, SetHeadActivity.class), 3, cropped);

        waitUntil(menu::isFinishing);
        assertEquals("恭喜，有了一个新头像~~", lastToast());
        assertEquals(ModifyHeadPopMenu.RESULT_SUCCESS, shadowOf(menu).getResultCode());
        String icon = Settings.get("user_icon");
        // The stored icon is a URL on the API server, so the cropped picture was uploaded rather
        // than only saved locally.
        assertTrue(icon, icon.startsWith(server.url()));
        // The menu passes the crop's path back unchanged under its own `iocnPath` extra.
        assertEquals(cropped.getStringExtra("path"), shadowOf(menu).getResultIntent().getStringExtra("iocnPath"));
        // Delivering the menu's result to settings lets both headers pick up the new avatar.
        shadowOf(set).receiveResult(new Intent(set, ModifyHeadPopMenu.class), ModifyHeadPopMenu.RESULT_SUCCESS, shadowOf(menu).getResultIntent());
        // Both headers show the new avatar.
        ViewPager pager = main.findViewById(R.id.homevp);
        pager.setCurrentItem(0, false);
        // Each header loads the picture asynchronously, so each is polled until it no longer shows
        // the default avatar.
        waitUntil(() -> showsPicture(main, R.id.headIconView));
        pager.setCurrentItem(3, false);
        waitUntil(() -> showsPicture(main, R.id.icon));
    }

    @Test
    public void avatarCameraNeedsNoMicrophoneKeepsPhotoAcrossRecreationAndTellsRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ModifyHeadPopMenu> screen = Robolectric.buildActivity(ModifyHeadPopMenu.class).setup();
        ((LinearLayout) screen.get().findViewById(R.id.lib_core_ui_viewContent)).getChildAt(0)
                .findViewById(R.id.lib_core_ui_menu_pop_btn).performClick();
        // With only the camera permission granted, the menu still launches the capture.
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The system recreates the menu while the camera app is in front.
        screen.recreate();
        // The result reaches the recreated instance, which must still know where the photo was
        // written in order to start the crop screen.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        String shot = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/camera_photos".length());
        // The crop screen is opened with the photo's file path, the same one taken from
        // EXTRA_OUTPUT.
        assertEquals(shot, shadowOf(screen.get()).getNextStartedActivity().getStringExtra("localPath"));

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The permission callback is invoked directly with a denial, and the menu must tell the
        // user with a toast.
        screen.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机的许可被拒绝了，不再询问授权", lastToast());
    }

    static SetHeadActivity cropScreen(int side) throws Exception {
        // The file is named after its side, so the two calls in one test write separate pictures.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), side + ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Robolectric.buildActivity(SetHeadActivity.class, new Intent().putExtra("localPath", picture.getPath())).setup().get();
    }

    @Test
    public void avatarCropStopsOnSmallPictureAndReturnsNoUnsavedIcon() throws Exception {
        // An 80×80 picture is refused at once and the screen finishes; 300×300 is accepted.
        SetHeadActivity small = cropScreen(80);
        assertEquals("图片不够大哦，亲", lastToast());
        assertTrue(small.isFinishing());
        // Storage is unmounted before the second screen so that saving the cropped icon has
        // nowhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SetHeadActivity head = cropScreen(300);
        waitUntil(() -> head.findViewById(R.id.rotateOkBtn).getVisibility() == View.VISIBLE);
        // The small picture's screen, started first, set up no crop box meanwhile.
        assertTrue(small.findViewById(R.id.rotateOkBtn).getVisibility() != View.VISIBLE);
        // With no storage to write the icon to, no path is returned.
        click(head, R.id.rotateOkBtn);
        waitUntil(() -> "请重试".equals(lastToast()));
        // The screen stays open after the retry toast, so no result with a path is returned.
        assertFalse(head.isFinishing());
    }

    @Test
    public void favouritesEmptyPageTapReloads() {
        signUpOnScreen(PHONE, PWD);
        MainActivity main = startOnTab(3);
        click(main, R.id.mycollectBtn);
        UserFavoriteActivity fav = next(main, UserFavoriteActivity.class);
        assertEquals("我的收藏", text(fav, R.id.titleTxt));
        // The first fragment is the favourites page whose empty view and list are tested.
        MyFavoriteFragment page = (MyFavoriteFragment) fav.fragments.get(0);
        waitUntil(() -> find(page.getView(), "没有内容") != null);

        // Favourites added on the server after the empty page was shown appear only after the page
        // reloads.
        server.addFavourite(PHONE, "3");
        server.addFavourite(PHONE, "5");
        ((View) find(page.getView(), "没有内容").getParent()).performClick();
        RecyclerView list = page.mRecyclerView;
        waitUntil(() -> rows(list).size() == 2);
        // Id "5", added last, comes first, and the article added first is second.
        assertEquals("5", ((IndexArticleBean) rows(list).get(0)).id);
        assertEquals("如何读懂血常规报告", ((IndexArticleBean) rows(list).get(1)).title);
        // The browse count is read from the laid-out row view, so the bound text is checked and
        // not only the bean.
        assertEquals("980", ((TextView) rowView(list, 1).findViewById(R.id.group_topic_first_browse)).getText().toString());
    }

    @Test
    public void settingsLinksAndLogout() {
        signUpOnScreen(PHONE, PWD);
        // The controller is kept so that the logout's intent can later be delivered with
        // `newIntent`.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        idle();
        ((ViewPager) main.findViewById(R.id.homevp)).setCurrentItem(3, false);
        idle();
        click(main, R.id.user_settings_txt);
        SetEvvabexActivity set = next(main, SetEvvabexActivity.class);
        assertEquals("系统设置", text(set, R.id.titleTxt));
        List<String> titles = rowTitles(set);
        assertTrue(titles.toString(), titles.contains("头像") && titles.contains("登录密码")
                && titles.contains("关于我们") && titles.contains("版本更新") && titles.contains("退出登录"));

        clickRow(set, "关于我们");
        Intent about = shadowOf(set).getNextStartedActivity();
        assertEquals(PublicWebviewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://static.site.example/aboutus.html", about.getStringExtra("tag_url"));

        View exit = clickRow(set, "退出登录");
        // The exit row's own inner view holds the click that opens the confirmation dialog; the
        // row click alone does not.
        exit.findViewById(R.id.title11).performClick();
        idle();
        confirmDialog("果断退出");
        assertTrue(set.isFinishing());
        assertTrue(UserLogic.isAnonymouse());
        Settings.clearCache();
        // After the cache is cleared, an empty stored token shows the logout also removed it from
        // the settings table.
        assertTrue(Settings.get("user_access_token", "").isEmpty());
        Intent back = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is asked to exit through the TAG_EXIT extra rather than through finishing
        // activities one by one.
        assertTrue(back.getBooleanExtra(MainActivity.TAG_EXIT, false));
        // MainActivity is singleTask: the intent reaches the running one, which closes.
        app.newIntent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionOpensLogin() {
        // A session is seeded by hand with a token the server does not recognise, so the first
        // authenticated request is refused.
        Settings.set("user_nick", PHONE);
        Settings.set("user_id", "1");
        Settings.set("user_access_token", "expired-token");
        Application app = RuntimeEnvironment.getApplication();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Intent[] login = new Intent[1];
        // Started intents are drained from the application's shadow until one carries the login
        // action; others are skipped. A one-element array holds the match because the lambda can
        // only capture effectively final variables.
        waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && "com.evvabex.healthy.userlogin".equals(i.getAction())) {
                login[0] = i;
            }
            return login[0] != null;
        });
        // The login screen is started from outside an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The implicit action must resolve through the manifest to UserLoginActivity.
        assertEquals(UserLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(login[0], 0).activityInfo.name);
        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, login[0]).setup().get();
        assertNotNull(screen.findViewById(R.id.loginUserBtn));
        // The profile screen stays open underneath the login screen.
        assertFalse(info.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void loginWarnsOnEmptyFieldsAndKeepsScreenOnWrongPassword() {
        signUpOnScreen(PHONE, PWD);
        UserLogoutLogic.userLogout();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The checks run in order: phone first, then password, and only then the server call, so
        // each click shows a single toast.
        click(login, R.id.loginUserBtn);
        assertEquals("请输入手机号码", lastToast());
        type(login, R.id.loginUserTxtNick, PHONE);
        click(login, R.id.loginUserBtn);
        assertEquals("请输入密码!", lastToast());
        type(login, R.id.loginUserTxtPassword, "wrong1");
        click(login, R.id.loginUserBtn);
        waitUntil(() -> "手机号或密码错误".equals(lastToast()));
        // A wrong password keeps the screen open and leaves the user anonymous.
        assertFalse(login.isFinishing());
        assertTrue(UserLogic.isAnonymouse());
    }

    @Test
    public void registerFromLoginChecksInputRefusesBadCodeThenClosesLogin() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.registerNewUserBtn);
        ActivityController<UserRegisterActivity> screen = nextScreen(login, UserRegisterActivity.class);
        UserRegisterActivity reg = screen.get();
        TextView codeBtn = reg.findViewById(R.id.btn_gain_smscode);
        click(reg, R.id.btn_gain_smscode);
        assertEquals("请输入手机号码", lastToast());
        // "12345" fails the local format check, so no request is sent and the button keeps its
        // enabled state and its label.
        type(reg, R.id.regUserTxtNick, "12345");
        click(reg, R.id.btn_gain_smscode);
        assertEquals("手机号码格式不正确", lastToast());
        assertTrue(codeBtn.isEnabled());
        assertEquals("获取验证码", codeBtn.getText().toString());

        type(reg, R.id.regUserTxtNick, "");
        click(reg, R.id.registerUserBtn);
        assertEquals("请输入手机号码", lastToast());
        type(reg, R.id.regUserTxtNick, PHONE);
        click(reg, R.id.registerUserBtn);
        assertEquals("请输入验证码", lastToast());
        // A 9-digit code fails the format check, while "1234" passes it, so the next refusal is
        // the missing password.
        type(reg, R.id.regUserPassCode, "123456789");
        click(reg, R.id.registerUserBtn);
        assertEquals("验证码格式不正确", lastToast());
        type(reg, R.id.regUserPassCode, "1234");
        click(reg, R.id.registerUserBtn);
        assertEquals("请输入密码", lastToast());

        click(reg, R.id.btn_gain_smscode);
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        String code = server.lastSmsCode(PHONE);
        // The typed code is chosen so that it always differs from the issued one: "111111" if the
        // real code is "000000", else "000000".
        type(reg, R.id.regUserPassCode, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.regUserTxtNewPass, PWD);
        click(reg, R.id.registerUserBtn);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(reg.isFinishing());
        assertTrue(UserLogic.isAnonymouse());

        type(reg, R.id.regUserPassCode, code);
        click(reg, R.id.registerUserBtn);
        waitUntil(reg::isFinishing);
        // Handing the register screen's result to login makes login finish too, so the user
        // returns past both screens.
        shadowOf(login).receiveResult(new Intent(login, UserRegisterActivity.class), shadowOf(reg).getResultCode(), null);
        assertTrue(login.isFinishing());
        screen.destroy();
    }

    @Test
    public void registerCodeRefusedForKnownNumberUnlocksButton() throws Exception {
        // The number is registered through the API, so the register screen's code request is
        // refused by the server.
        signUp(PHONE, PWD);
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(reg, R.id.regUserTxtNick, PHONE);
        click(reg, R.id.btn_gain_smscode);
        waitUntil(() -> "该手机号已注册，请直接登录".equals(lastToast()));
        // After that refusal the code button is enabled again, not left disabled for the
        // countdown.
        assertTrue(reg.findViewById(R.id.btn_gain_smscode).isEnabled());
    }

    @Test
    public void resetPasswordWithWrongCodeKeepsOldPassword() throws Exception {
        signUpOnScreen(PHONE, PWD);
        UserLogoutLogic.userLogout();
        ActivityController<UserRePasswordActivity> screen = Robolectric.buildActivity(UserRePasswordActivity.class).setup();
        UserRePasswordActivity reset = screen.get();
        type(reset, R.id.regUserTxtNick, PHONE);
        // With the phone typed but no code, the reset is refused locally before any request.
        click(reset, R.id.resetPasswordUserBtn);
        assertEquals("请输入验证码", lastToast());
        click(reset, R.id.btn_gain_smscode);
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        String code = server.lastSmsCode(PHONE);
        // Same rule for the wrong code as in registration: it always differs from the code the
        // server sent.
        type(reset, R.id.regUserPassCode, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.regUserTxtNewPass, "newpw9");
        click(reset, R.id.resetPasswordUserBtn);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(reset.isFinishing());
        // The old password still logs in, proving the refused reset changed nothing on the server.
        assertEquals(0, post("user/login", "mobile", PHONE, "password", PWD).getInt("errno"));
        screen.destroy();
    }

    @Test
    public void resetCodeRefusedForUnknownNumberUnlocksButton() {
        UserRePasswordActivity reset = Robolectric.buildActivity(UserRePasswordActivity.class).setup().get();
        type(reset, R.id.regUserTxtNick, PHONE);
        click(reset, R.id.btn_gain_smscode);
        // The reset screen refuses to send a code to a number the server does not know, and
        // unlocks its button.
        waitUntil(() -> "该手机号未注册".equals(lastToast()));
        assertTrue(reset.findViewById(R.id.btn_gain_smscode).isEnabled());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchAndWrongOld() throws Exception {
        signUpOnScreen(PHONE, PWD);
        UserChangePassword change = Robolectric.buildActivity(UserChangePassword.class).setup().get();
        type(change, R.id.old_pwd, PWD);
        type(change, R.id.pwd, "second2");
        // The confirmation is still empty here, which triggers the empty-password warning.
        click(change, R.id.changePswdBtn);
        assertEquals("密码不能为空哦！", lastToast());
        // Once the confirmation is filled but differs, the mismatch is caught locally.
        type(change, R.id.confirm_pwd, "second3");
        click(change, R.id.changePswdBtn);
        assertEquals("两次输入的密码不一样！", lastToast());
        type(change, R.id.old_pwd, "wrong1");
        type(change, R.id.confirm_pwd, "second2");
        // Only with matching new passwords does the request reach the server, which refuses the
        // wrong old password.
        click(change, R.id.changePswdBtn);
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(change.isFinishing());
        assertEquals(0, post("user/login", "mobile", PHONE, "password", PWD).getInt("errno"));
    }

    @Test
    public void contactEditorRequiresNameMobileAndIdentity() {
        signUpOnScreen(PHONE, PWD);
        EditorUserInfoActivity editor = Robolectric.buildActivity(EditorUserInfoActivity.class).setup().get();
        // Opened with no extras the editor is in contact mode, so the address field is shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.addressView).getVisibility());
        // Save checks the required fields in order: real name, then mobile, then identity number,
        // one toast each.
        click(editor, R.id.saveInfoBtn);
        assertEquals("请填写真实姓名", lastToast());
        type(editor, R.id.userNameEdittext, "李明");
        click(editor, R.id.saveInfoBtn);
        assertEquals("请填写手机号码", lastToast());
        type(editor, R.id.userPhoneEdittext, "13911112222");
        click(editor, R.id.saveInfoBtn);
        assertEquals("请填写身份证号", lastToast());
        // Idling flushes any posted work, so the screen is seen not to finish after the last
        // refusal.
        idle();
        assertFalse(editor.isFinishing());
        // The two sex boxes stay exclusive.
        CheckBox boy = editor.findViewById(R.id.sexBoyCheckBoxView);
        CheckBox girl = editor.findViewById(R.id.sexGirlCheckBoxView);
        // Clicking one box unchecks the other, in both directions.
        boy.performClick();
        assertTrue(boy.isChecked() && !girl.isChecked());
        girl.performClick();
        assertTrue(girl.isChecked() && !boy.isChecked());
    }

    @Test
    public void settingsForAnonymousUserHaveNoAccountRows() {
        SetEvvabexActivity set = settingsFromMineTab();
        List<String> titles = rowTitles(set);
        // An anonymous user sees exactly these two rows in this order, with no account rows.
        assertEquals("[关于我们, 版本更新]", titles.toString());
        clickRow(set, "版本更新");
        assertEquals("http://static.site.example/version.html",
                shadowOf(set).getNextStartedActivity().getStringExtra("tag_url"));
    }

    @Test
    public void favouritesEmptyPageRefreshesOnTap() {
        signUpOnScreen(PHONE, PWD);
        UserFavoriteActivity fav = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        MyFavoriteFragment page = (MyFavoriteFragment) fav.fragments.get(0);
        waitUntil(() -> find(page.getView(), "没有内容") != null);
        server.addFavourite(PHONE, "2");
        View empty = (View) find(page.getView(), "没有内容").getParent();
        // Climbs from the empty text's parent until a view with a click listener is found; running
        // out of View parents would throw ClassCastException.
        while (!empty.hasOnClickListeners()) {
            empty = (View) empty.getParent();
        }
        empty.performClick();
        // Tapping the empty view reloads the page, bringing in the favourite added after it first
        // loaded.
        waitUntil(() -> rows(page.mRecyclerView).size() == 1);
        assertEquals("高血压的日常管理", ((IndexArticleBean) rows(page.mRecyclerView).get(0)).title);
    }

    @Test
    public void avatarFromGalleryThenCropCancelledClosesMenu() throws Exception {
        signUpOnScreen(PHONE, PWD);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivityController<ModifyHeadPopMenu> screen = Robolectric.buildActivity(ModifyHeadPopMenu.class).setup();
        ModifyHeadPopMenu menu = screen.get();
        LinearLayout items = menu.findViewById(R.id.lib_core_ui_viewContent);
        // The second menu item starts a gallery pick rather than a capture.
        items.getChildAt(1).findViewById(R.id.lib_core_ui_menu_pop_btn).performClick();
        idle();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a MediaStore row whose DATA column holds the file path.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        picturesOnDevice(picture.getPath());
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        SetHeadActivity head = next(menu, SetHeadActivity.class);
        // The gallery row resolves to the file's path, which is passed to the crop screen as
        // `localPath`.
        assertEquals(picture.getPath(), head.getIntent().getStringExtra("localPath"));
        waitUntil(() -> head.findViewById(R.id.rotateCancleBtn).getVisibility() == View.VISIBLE);
        click(head, R.id.rotateCancleBtn);
        assertTrue(head.isFinishing());
        // A cancelled crop closes the menu as well, without the success toast.
        shadowOf(menu).receiveResult(new Intent(menu, SetHeadActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());
        // No icon is stored when the crop is cancelled.
        assertTrue(Settings.get("user_icon", "").isEmpty());
    }
}
