package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.ModifyPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/** Jobs 3 and 5-14: agreements, log in, register, passwords, profile, sign out, delete, settings, account manager. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toastUntil(String text) {
        Robo.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The code last sent to the phone, as its SMS would bring it. */
    private String smsCode(String phone) {
        Robo.idleUntil(() -> server.find("sms_codes", "mobile", phone) != null);
        String code = null;
        for (var e : server.list("sms_codes"))
            if (e.getAsJsonObject().get("mobile").getAsString().equals(phone)) code = e.getAsJsonObject().get("code").getAsString();
        return code;
    }

    private String password(String phone) {
        return server.find("users", "mobile", phone).get("password").getAsString();
    }

    @Test
    public void job8ResetsAForgottenPasswordWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        ModifyPasswordActivity reset = Robo.next();
        type(reset, R.id.et_phone, "13800000001");
        click(reset, R.id.bt_getmsg);
        String code = smsCode("13800000001");
        type(reset, R.id.et_fpwvercode, code);
        type(reset, R.id.et_regpassword, "abc12345");
        click(reset, R.id.bt_setPassword);
        toastUntil("密码修改成功");
        assertEquals("abc12345", password("13800000001"));
        assertEquals(LoginActivity.class, Robo.next().getClass());
        assertTrue(reset.isFinishing());
    }
}
