/*
 * Robolectric tests that drive the app's account screens against a StubServer, which is started
 * before each test and stopped after it. Each test builds activities, types into their fields and
 * taps through click(), which spaces taps beyond xUtils' click throttle. It then waits on the
 * app's asynchronous replies and checks toasts, dialogs, the intents the app asked to start, and
 * the records the server holds. The helpers smsCode and password read the server's "sms_codes" and
 * "users" tables, so a test can use exactly what the app sent or stored. started() consumes the
 * intents it returns, so the order of those calls within a test matters.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.activity.ComplainActivity;
import com.calnotro.facai.activity.EditUserInfoActivity;
import com.calnotro.facai.activity.FindPasswordActivity;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.ModifyPasswordActivity;
import com.calnotro.facai.activity.RegCommitActivity;
import com.calnotro.facai.activity.RegGetCodeActivity;
import com.calnotro.facai.activity.SettingActivity;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.widget.CustomDialog;
import com.google.gson.JsonElement;

import config.ApkInstallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.StubServer;

/** Agreements, log in, register, passwords, profile, sign out, delete, settings, account manager. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A fresh server for each test; every helper that reads records goes through this field, so
     * those helpers only work between setUp and tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The tests rely on its initial users: 13800000001 with password 123456 as SysNo 1001, and
        // 13800000002 with password 654321 as SysNo 1002.
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so a failed test does not leave the server running
        // for the next one.
        server.stop();
    }

    /**
     * setText sets the text without focus or key events; TextWatchers on the field still see the
     * change, which is what turns the login button on and off.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view, 300 ms (real time) after the last tap at the earliest, as xUtils drops quicker ones. */
    private static void click(Activity a, int id) {
        // lastClickTime is a static field, hence getLong(null). Example: last tap at 1000 ms and
        // now 1100 gives a sleep of 1000+310-1100 = 210 ms; at 1400 the sum is negative, and max
        // makes the sleep 0. The sleep uses real time because the throttle compares
        // System.currentTimeMillis, not Robolectric's clock.
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            Thread.sleep(Math.max(0, last.getLong(null) + 310 - System.currentTimeMillis()));
        } catch (ReflectiveOperationException | InterruptedException e) {
            // If xUtils renames the class or field, the test fails here instead of tapping too
            // soon and having the tap dropped without a sign.
            throw new AssertionError(e);
        }
        // performClick calls the listener even on a disabled view, so handlers that check their
        // fields still run when the button is greyed out.
        a.findViewById(id).performClick();
    }

    private static void toastUntil(String text) {
        // Toasts often follow a server reply, so this waits for the matching text instead of
        // asserting at once; String.valueOf turns "no toast yet" into a string that never matches.
        Robo.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The code last sent to the phone, as its SMS would bring it. */
    private String smsCode(String phone) {
        // Sending is asynchronous, so this first waits until at least one code for this phone is
        // stored.
        Robo.idleUntil(() -> server.find("sms_codes", "mobile", phone) != null);
        String code = null;
        // The loop keeps the last matching entry, so when a phone received several codes, the one
        // stored last wins.
        for (JsonElement e : server.list("sms_codes"))
            if (e.getAsJsonObject().get("mobile").getAsString().equals(phone)) code = e.getAsJsonObject().get("code").getAsString();
        return code;
    }

    private String password(String phone) {
        // This throws if the phone has no user, so it is only called for registered phones.
        return server.find("users", "mobile", phone).get("password").getAsString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent the app asked the host to start last, without starting it. */
    private static Intent started() {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so the
        // next started() call sees the following one. The activity itself is never created.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Searches depth-first, parent before children, and returns the first match in child order, or
     * null when none exists; for a dialog's decor view this finds the code field.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    /** The login screen with phone and password typed in and "登录" tapped. */
    private static LoginActivity logIn(String phone, String pwd) {
        // setup() takes the activity through create, start and resume, so the views and their
        // listeners exist before typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        // The login request is asynchronous; callers wait on App.isLogin or on a toast or dialog.
        click(login, R.id.bt_login);
        return login;
    }

    private static void loggedIn(String phone, String pwd) {
        logIn(phone, pwd);
        Robo.idleUntil(App::isLogin);
        // This drops the MainActivity intent that the login started, so a later started() returns
        // the intent from the action under test and not this one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The app's own dialog shown next (not the wait dialog). */
    private static View dialog(Runnable action) {
        // The dialog is compared by identity with the one shown before the action, so a dialog
        // that was already open cannot end the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The server's refusal of a login, shown in the login screen's dialog. */
    private static View refused(String phone, String pwd) {
        View d = dialog(() -> logIn(phone, pwd));
        // The refusal dialog must leave the app logged out, which later tests of old or deleted
        // passwords depend on.
        assertFalse(App.isLogin());
        return d;
    }

    /** The screen the app started next, once the reply that starts it has come. */
    private static <T extends Activity> T nextOnceStarted() {
        // The next screen is started from the server's reply, so this waits for the start before
        // passing to Robo.next.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robo.next();
    }

    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_me);
        // tv_kefu exists only once the me tab's content is in the activity, so waiting on it makes
        // sure the tab switch has finished.
        Robo.idleUntil(() -> main.findViewById(R.id.tv_kefu) != null);
        return main;
    }

    private static PopupWindow confirmPopup(Activity a, int button) {
        click(a, button);
        // The tap opens a confirmation PopupWindow; the latest popup of the application is that
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensTheAgreementsAndPoliciesServedAsPages() throws Exception {
        Robo.login(server, "13800000001");
        TextView protocol = meTab().findViewById(R.id.tv_protocol);
        // The links are ClickableSpans inside one TextView; the loop assumes the spans come in the
        // same order as the rows of pages.
        Spanned links = (Spanned) protocol.getText();
        // Each row holds the expected header title, the page name under /h5/, and a phrase that
        // the served page body must contain.
        String[][] pages = {{"示例商城用户协议", "user_agreement", "使用本应用"}, {"隐私政策", "privacy", "收集"}, {"备案查询", "filing", "苏ICP备"}};
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        for (int i = 0; i < pages.length; i++) {
            // The span's onClick is called directly rather than through a touch on the text.
            spans[i].onClick(protocol);
            WebViewActivity web = Robo.next();
            assertEquals(pages[i][0], text(web, R.id.header_title));
            String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
            assertEquals(server.url() + "/h5/" + pages[i][1] + ".html", url);
            // The page is fetched from the server, so the test proves the URL is really served and
            // not only built correctly.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(pages[i][2]));
            }
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btn_about);
        // For "about", only the url extra of the requested intent is checked; the WebViewActivity
        // is not created.
        assertTrue(started().getStringExtra("url").endsWith("/h5/about.html"));
        RegGetCodeActivity reg = Robolectric.buildActivity(RegGetCodeActivity.class).setup().get();
        click(reg, R.id.tv_toagree);
        assertEquals("注册协议", started().getStringExtra("title"));
    }

    @Test
    public void logsInWithPhoneAndPasswordThenFromTheSavedOnes() {
        LoginActivity login = logIn("13800000001", "123456");
        Robo.idleUntil(App::isLogin);
        assertEquals(1001, App.getUserInfo().SysNo);
        // The saved password is what the login screen uses later to log in on its own.
        assertEquals("123456", SharedPrefs.getValue("password", ""));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // Opened again later, the screen logs in by itself with what it saved.
        App.setUser(null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", text(again, R.id.et_phone));
        Robo.idleUntil(App::isLogin);
        assertEquals("张老板", App.getUserInfo().UserName);
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A 10-digit phone keeps the button off; adding the eleventh digit turns it on.
        type(login, R.id.et_phone, "1380000000");
        type(login, R.id.et_pwd, "123456");
        assertFalse(login.findViewById(R.id.bt_login).isEnabled());
        type(login, R.id.et_phone, "13800000001");
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
        // With a valid phone and an empty password, and then an empty phone, each check gives its
        // own toast before any request is made, so a plain assertEquals works here.
        type(login, R.id.et_pwd, "");
        click(login, R.id.bt_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "");
        click(login, R.id.bt_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // error 100 with the manager's phone: a dialog that dials it
        View root = refused("13800000001", "000000");
        assertTrue(Robo.texts(root).toString(), Robo.texts(root).contains("密码错误，如需帮助请联系客户经理13900000009"));
        Robo.withText(root, "马上联系").performClick();
        assertEquals("tel:13900000009", started().getDataString());
        // error 100 without a phone number: a toast
        logIn("13899999999", "123456");
        toastUntil("该手机号未注册");
        // no answer at all: the login error dialog
        System.setProperty("facai.api.host", "http://127.0.0.1:1");
        assertTrue(Robo.texts(dialog(() -> logIn("13800000001", "123456"))).contains("登录失败，请检查网络后重试"));
        assertFalse(App.isLogin());
    }

    @Test
    public void weChatLoginEndsInTheAppsNotInstalledPath() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ll_wx_login);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLogin());
    }

    @Test
    public void registersANewUnauditedUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_toreg);
        RegGetCodeActivity reg = Robo.next();
        type(reg, R.id.et_phone, "13909000001");
        // Tapping next opens the code dialog, and smsCode waits until the server has stored the
        // code that was sent.
        click(reg, R.id.bt_next);
        Dialog codeView = ShadowDialog.getLatestDialog();
        find(codeView.getWindow().getDecorView(), EditText.class).setText(smsCode("13909000001"));
        Robo.withText(codeView.getWindow().getDecorView(), "确定").performClick();
        RegCommitActivity commit = Robo.next();
        type(commit, R.id.et_pwd, "pass99");
        click(commit, R.id.tv_address);
        // Positions 22, 0 and 1 of the three lists give the region text checked on the next line.
        pickRegion(22, 0, 1);
        assertEquals("四川省-成都市-青羊区", text(commit, R.id.tv_address));
        click(commit, R.id.bt_toreg);
        // After registering, the app starts the login screen, which logs the new user in by
        // itself.
        LoginActivity next = nextOnceStarted();
        Robo.idleUntil(App::isLogin);
        // A newly registered user is stored as not audited.
        assertFalse(App.getUserInfo().IsAudit);
        assertEquals("13909000001", App.getUserInfo().mobile);
        assertEquals("成都市", server.find("users", "mobile", "13909000001").get("city").getAsString());
        assertTrue(next.isFinishing());
    }

    /** Picks the region at these positions of the province, city and district lists. */
    private static void pickRegion(int... at) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The three lists are siblings under the parent of the first ListView, so child index
        // level is the province, city or district list.
        ViewGroup lists = (ViewGroup) find(picker.getWindow().getDecorView(), ListView.class).getParent();
        for (int level = 0; level < at.length; level++) {
            ListView l = (ListView) lists.getChildAt(level);
            // Each click is expected to fill the next list at once; the view passed in is built
            // from the adapter, and the id is 0.
            l.performItemClick(l.getAdapter().getView(at[level], null, l), at[level], 0);
        }
    }

    @Test
    public void registersWithASpaceBeforeThePhone() {
        RegGetCodeActivity reg = Robolectric.buildActivity(RegGetCodeActivity.class).setup().get();
        // The leading space must not break registration: the test expects no error toast and a
        // login with the phone without the space.
        type(reg, R.id.et_phone, " 13909000001");
        click(reg, R.id.bt_next);
        View codeView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(codeView, EditText.class).setText(smsCode("13909000001"));
        // The code's hash has come when the resend countdown runs.
        Robo.idleUntil(() -> Robo.texts(codeView).stream().anyMatch(t -> t.startsWith("重新获取(")));
        Robo.withText(codeView, "确定").performClick();
        RegCommitActivity commit = Robo.next();
        type(commit, R.id.et_pwd, "pass99");
        click(commit, R.id.tv_address);
        pickRegion(22, 0, 1);
        // Clearing the toasts first means a leftover toast cannot pass for a registration error.
        ShadowToast.reset();
        click(commit, R.id.bt_toreg);
        // This waits for whichever comes first, a started screen or a toast, and then asserts that
        // it was not a toast.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Robo.next();
        Robo.idleUntil(App::isLogin);
        assertEquals("13909000001", App.getUserInfo().mobile);
    }

    @Test
    public void registrationChecksPhoneAgreementCodePasswordAndRegion() {
        RegGetCodeActivity reg = Robolectric.buildActivity(RegGetCodeActivity.class).setup().get();
        // "23800000001" has 11 digits but is refused for its format; with the agreement box
        // unchecked, next stays off whatever the phone is.
        type(reg, R.id.et_phone, "23800000001");
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(false);
        assertFalse(reg.findViewById(R.id.bt_next).isEnabled());
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        click(reg, R.id.bt_next);
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        // a phone already registered gets no code
        type(reg, R.id.et_phone, "13800000002");
        click(reg, R.id.bt_next);
        toastUntil("该手机号已注册");
        type(reg, R.id.et_phone, "13909000002");
        click(reg, R.id.bt_next);
        View codeView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String code = smsCode("13909000002");
        // This picks a code that surely differs from the real one: if the real code is 111111, it
        // types 222222, otherwise 111111.
        find(codeView, EditText.class).setText(code.equals("111111") ? "222222" : "111111");
        Robo.withText(codeView, "确定").performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // The commit screen is built directly with phone and code extras, skipping the code
        // dialog, to test its own checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegCommitActivity.class).putExtra("phone", "13909000002").putExtra("code", code);
        RegCommitActivity commit = Robolectric.buildActivity(RegCommitActivity.class, i).setup().get();
        click(commit, R.id.bt_toreg);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(commit, R.id.et_pwd, "pass99");
        click(commit, R.id.bt_toreg);
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        // Failed checks must not create a user on the server.
        assertNull(server.find("users", "mobile", "13909000002"));
    }

    @Test
    public void resetsAForgottenPasswordWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        // The "forgot password" link opens ModifyPasswordActivity.
        ModifyPasswordActivity reset = Robo.next();
        type(reset, R.id.et_phone, "13800000001");
        click(reset, R.id.bt_getmsg);
        type(reset, R.id.et_fpwvercode, smsCode("13800000001"));
        type(reset, R.id.et_regpassword, "abc12345");
        click(reset, R.id.bt_setPassword);
        toastUntil("密码修改成功");
        assertEquals("abc12345", password("13800000001"));
        assertTrue(reset.isFinishing());
        // the login screen holds the new password; the phone is typed in
        LoginActivity login2 = Robo.next();
        assertEquals("abc12345", text(login2, R.id.et_pwd));
        type(login2, R.id.et_phone, "13800000001");
        click(login2, R.id.bt_login);
        Robo.idleUntil(App::isLogin);
    }

    @Test
    public void passwordFormsCheckPhoneCodeAndLength() {
        // isForget set to true opens the screen in its reset mode, as the login screen's link
        // does.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class).putExtra("isForget", true);
        ModifyPasswordActivity reset = Robolectric.buildActivity(ModifyPasswordActivity.class, i).setup().get();
        type(reset, R.id.et_phone, "1380000");
        click(reset, R.id.bt_getmsg);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phone, "13899999999");
        click(reset, R.id.bt_getmsg);
        toastUntil("该手机号未注册");
        type(reset, R.id.et_phone, "13800000002");
        click(reset, R.id.bt_getmsg);
        String code = smsCode("13800000002");
        type(reset, R.id.et_fpwvercode, code);
        // Five characters is one below the minimum of six; the button stays off, yet performClick
        // still runs the handler, which shows the length toast.
        type(reset, R.id.et_regpassword, "12345");
        assertFalse(reset.findViewById(R.id.bt_setPassword).isEnabled());
        click(reset, R.id.bt_setPassword);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_fpwvercode, code.equals("111111") ? "222222" : "111111");
        type(reset, R.id.et_regpassword, "123456789");
        click(reset, R.id.bt_setPassword);
        toastUntil("验证码不正确");
        // Neither the short password nor the wrong code changed the stored password, which is
        // still the initial one.
        assertEquals("654321", password("13800000002"));
    }

    @Test
    public void changesThePasswordOfTheLoggedInUser() {
        loggedIn("13800000002", "654321");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btn_modify);
        FindPasswordActivity change = Robo.next();
        // The change screen shows the logged-in user's phone instead of asking for it.
        assertEquals("13800000002", text(change, R.id.tv_phone));
        click(change, R.id.bt_getmsg);
        type(change, R.id.et_code, smsCode("13800000002"));
        type(change, R.id.et_pwd, "newpw66");
        click(change, R.id.bt_commit);
        toastUntil("密码修改成功");
        assertEquals("newpw66", password("13800000002"));
        App.clearLoginState(); // as signing out does: no saved password, so no auto-login
        // The old password is now refused by the server.
        refused("13800000002", "654321");
        logIn("13800000002", "newpw66");
        Robo.idleUntil(App::isLogin);
    }

    @Test
    public void editsNameGenderBirthdayAndAvatar() throws Exception {
        loggedIn("13800000001", "123456");
        MainActivity main = meTab();
        click(main, R.id.iv_touxiang);
        Intent open = started();
        // Granting the image permission up front lets the avatar picker open without a permission
        // request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The edit screen is built from the intent the me tab asked for, and its controller is
        // kept so newIntent can deliver the name screen's result.
        ActivityController<EditUserInfoActivity> c = Robolectric.buildActivity(EditUserInfoActivity.class, open).setup();
        EditUserInfoActivity edit = c.get();
        click(edit, R.id.et_settingd_name);
        Activity name = Robo.next();
        type(name, R.id.et_name, "张大老板");
        click(name, R.id.tv_complete);
        // The name screen hands its result back by starting the edit screen again, which arrives
        // here as a new intent.
        c.newIntent(started());
        click(edit, R.id.btn_settingd_sex);
        // List item 1 is stored as Gender 2, as the assertion below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(edit, R.id.btn_settingd_bir);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 1991, 4, 6 is stored as "1991-5-6".
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(), 1991, 4, 6);
        click(edit, R.id.ll_settingd_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File png = File.createTempFile("avatar", ".png");
        Files.write(png.toPath(), server.files.get("head1.png"));
        // Choosing item 0 starts an image pick for a result; the test answers it with a file URI
        // pointing at a copy of the server's head1.png.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Leaving the screen with back triggers the save of all changed fields together.
        edit.onBackClick(null);
        toastUntil("保存成功");
        Robo.idleUntil(edit::isFinishing);
        var u = server.find("users", "SysNo", 1001);
        assertEquals("张大老板", u.get("UserName").getAsString());
        assertEquals(2, u.get("Gender").getAsInt());
        assertEquals("1991-5-6", u.get("BirthDay").getAsString());
        String head = u.get("HeadPicture").getAsString();
        // The upload can finish after the user record is updated, so this waits for the file
        // before fetching it.
        Robo.idleUntil(() -> server.files.containsKey(head));
        try (InputStream in = new URL("http://images.example/" + head).openStream()) {
            // Comparing lengths shows that the image host serves the uploaded bytes.
            assertEquals(server.files.get("head1.png").length, in.readAllBytes().length);
        }
        // The me tab refreshes the name on its own after the save.
        Robo.idleUntil(() -> "张大老板".equals(text(main, R.id.tv_name)));
    }

    @Test
    public void signsOutKeepingOnlyThePhone() {
        loggedIn("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PopupWindow pop = confirmPopup(settings, R.id.btn_signout);
        assertTrue(Robo.texts(pop.getContentView()).contains("确认退出登录？"));
        Robo.withText(pop.getContentView(), "确定").performClick();
        Robo.idleUntil(() -> !App.isLogin());
        // The server's request log proves that a logout request was sent, not only that the local
        // state was cleared.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET api/customer/logout")));
        // Signing out removes the saved password, so the login screen cannot log in by itself; the
        // phone stays for the next login.
        assertEquals("", SharedPrefs.getValue("password", ""));
        // the next login screen fills the phone and waits for the password
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", text(login, R.id.et_phone));
        assertFalse(App.isLogin());
    }

    @Test
    public void deletesTheAccountSoItCanNoLongerLogIn() {
        loggedIn("13800000002", "654321");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // btn_logout deletes the account (see the confirmation text checked next), which is unlike
        // btn_signout.
        PopupWindow pop = confirmPopup(settings, R.id.btn_logout);
        assertTrue(Robo.texts(pop.getContentView()).contains("确认注销账号？"));
        Robo.withText(pop.getContentView(), "确定").performClick();
        Robo.idleUntil(() -> !App.isLogin());
        // The user record is gone, so a login with the same phone and password is told the phone
        // is not registered.
        assertNull(server.find("users", "SysNo", 1002));
        logIn("13800000002", "654321");
        toastUntil("该手机号未注册");
    }

    @Test
    public void settingsShowTheWeChatLinkKeepThePushSwitchAndCheckForUpdates() {
        Robo.login(server, "13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("已关联", text(settings, R.id.tv_binningstate));
        CheckBox push = settings.findViewById(R.id.cb_push);
        // The push switch starts checked; unchecking it stores false under "push_switch" at once.
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertEquals(false, SharedPrefs.getValue("push_switch", true));
        // the server holds a newer build than the app's own
        server.db.getAsJsonObject("app_version").addProperty("versionCode", String.valueOf(ApkInstallUtils.getVersionCode() + 1));
        View update = dialog(() -> click(settings, R.id.btn_update));
        // The list of texts is the failure message, so a mismatch shows what the dialog did hold.
        assertTrue(Robo.texts(update).toString(), Robo.texts(update).contains("发现新版本 1.0"));
        Robo.withText(update, "以后再说").performClick();
        server.db.getAsJsonObject("app_version").addProperty("versionCode", String.valueOf(ApkInstallUtils.getVersionCode()));
        click(settings, R.id.btn_update);
        toastUntil("已是最新版本");
        // a user not linked to WeChat: the row offers linking, which needs the WeChat app
        App.getUserInfo().isBindingWx = false;
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("待关联", text(again, R.id.tv_binningstate));
        // The push box is unchecked because false was stored for it earlier in this test.
        assertFalse(((CheckBox) again.findViewById(R.id.cb_push)).isChecked());
        // a tap on the row the user sees, "关联微信" with its state and arrow
        Robo.click((View) Robo.withText(again.getWindow().getDecorView(), "关联微信").getParent());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsTheAccountManager() {
        Robo.login(server, "13800000001");
        MainActivity main = meTab();
        assertEquals("我的专属客服：王经理13900000009", text(main, R.id.tv_kefu));
        click(main, R.id.tv_kefu);
        Intent dial = started();
        // The manager row asks for ACTION_DIAL, which opens the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000009", dial.getDataString());
        click(main, R.id.tv_sms_kefu);
        // The SMS link uses an smsto URI to the same manager number.
        assertEquals("smsto:13900000009", started().getDataString());
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
        click(complain, R.id.tv_tel);
        // The complaint screen dials its own number, which differs from the manager's.
        assertEquals("tel:13900000008", started().getDataString());
    }
}
