/*
 * Phone-and-password sign-in screen. The login button is enabled only while the trimmed phone has
 * exactly 11 characters and the password is non-empty; pressing it, or autoLogin with stored
 * credentials on create and on each new intent, sends a LoginParams request. On error 0 the
 * credentials are stored, the user is set on App, a UserChangedEvent is posted and the screen
 * finishes; on error 100 a dialog shows the server message with any phone number highlighted and
 * callable. finish() is overridden so leaving this screen always ends up at MainActivity.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.LoginParams;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.wxapi.WeiXinUtil;

import config.AppHelper;
import config.ApkInstallUtils;
import event.UserChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.cb_vis)
    private CheckBox cb_vis;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.bt_login)
    private Button bt_login;

    /**
     * Dialog builder made once in onCreate; its left button only dismisses, and showDialog sets
     * the message and call button each time.
     */
    private CustomDialog.Builder builder;

    private void checkEnable() {
        String phone = et_phone.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // Counts characters, not digits: "1234567890" (10 chars) keeps the button disabled, any 11
        // characters enable it.
        boolean enable = phone.length() == 11 && pwd.length() > 0;
        bt_login.setEnabled(enable);
    }

    private void initView() {
        checkEnable();
        et_phone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkEnable();
            }
        });
        et_pwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkEnable();
            }
        });
        cb_vis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupUtils.setPasswordVisible(et_pwd, isChecked);
            }
        });
        tv_version.setText(ApkInstallUtils.getVersionName());
    }

    @Event(R.id.iv_close_page)
    private void close(View view) {
        finish();
    }

    @Event(R.id.bt_login)
    private void login(View view) {
        final String uname = et_phone.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        // Still checked here, since the click handler does not rely on the button's enabled state.
        if (TextUtils.isEmpty(uname)) {
            ToastUtils.showToastRes(R.string.msg1);
            return;
        }
        if (pwd.length() < 1) {
            ToastUtils.showToastRes(R.string.msg4);
            return;
        }
        // Stops without sending when checkNet() returns false.
        if (!checkNet()) return;
        login(uname, pwd);
    }

    @Event(R.id.tv_toreg)
    private void toReg(View view) {
        startActivity(new Intent(ctx, RegGetCodeActivity.class));
    }

    @Event(R.id.tv_forget)
    private void forget(View view) {
        ModifyPasswordActivity.toThis(ctx, null, true);
    }

    @Event(R.id.ll_wx_login)
    private void wxlogin(View view) {
        WeiXinUtil.wxLogin("wx_login");
    }

    private void autoLogin() {
        String uname = (String) SharedPrefs.getValue("username", "");
        String pwd = (String) SharedPrefs.getValue("password", "");
        // setText fires the watchers added in initView, so the button state follows the restored
        // values; empty stored values simply clear the fields.
        et_phone.setText(uname);
        et_pwd.setText(pwd);
        // Only logs in when both a username and password were saved by an earlier successful
        // login.
        if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwd)) {
            if (!checkNet()) return;
            login(uname, pwd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Must precede autoLogin, which relies on the text watchers and the enable check being in
        // place.
        initView();
        autoLogin();
        builder = new CustomDialog.Builder(ctx);
        builder.setTitle("温馨提示")
                .setPositive(0xFF307DCC, 0)
                .setNegative(0xFFF54748, 0)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Each new intent repeats auto-login with the stored credentials.
        autoLogin();
    }

    private void handleIntent(Intent intent) {
    }

    private void login(final String uname, final String pwd) {
        LoginParams params = new LoginParams(uname, pwd);
        // Paired with hideWait in onFinished, which runs whether the request succeeds or fails.
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<UserModel> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<UserModel>>() {
                }.getType());
                // Any error code other than 0 or 100 produces no message from this callback.
                if (resp.error == 0) {
                    // Credentials are stored before saveUser, because saveUser finishes the
                    // activity.
                    loginSuccess(uname, pwd);
                    saveUser(resp.data);
                }else if (resp.error == 100){
                    showDialog(resp.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network or parsing failures end here after the base class handling.
                AppHelper.showLoginError(LoginActivity.this);
            }
        });
    }

    private void loginSuccess(String uname, String pwd) {
        SharedPrefs.putValue("username", uname);
        SharedPrefs.putValue("password", pwd);
    }

    private void saveUser(UserModel user) {
        App.setUser(user);
        // Subscribers such as HomeFragment.freshUser reload their data for the new user.
        App.eventBus.post(new UserChangedEvent());
        finish();
    }

    // highlights the phone number found in the message and offers to call it
    private void showDialog(String msg){
        if (!TextUtils.isEmpty(msg)){
            String phone = FormatUtils.extractPhoneNumber(msg);
            if (!TextUtils.isEmpty(phone)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                // Colours only the first occurrence; e.g. a number of 10 characters starting at
                // index 5 is coloured from 5 to 15.
                SpanUtils2.setForegroundColor(builder, 0xFF307DCC, msg.indexOf(phone), msg.indexOf(phone) + phone.length());
                // Replaces the call button each time, so it always dials the number from the
                // current message.
                this.builder.setMessage(builder).setNegativeButton("马上联系", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CallUtils.call(ctx, phone);
                    }
                });
                this.builder.create().show();
            }else{
                ToastUtils.showToast(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen if a user is already logged in when it returns to the front.
        if (App.isLogin()) finish();
    }

    @Override
    public void finish() {
        // If MainActivity is not in the back stack it is started first, so closing or finishing
        // the login screen never leaves the app with nothing behind it.
        if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            super.finish();
        } else {
            startActivity(new Intent(ctx, MainActivity.class));
            super.finish();
        }
    }
}
