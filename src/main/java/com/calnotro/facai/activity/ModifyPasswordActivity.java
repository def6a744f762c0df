/*
 * Changes or resets a password using an SMS code. The screen reads the mobile number and the
 * isForget flag from its Intent, requests a code, then submits the mobile, the new password and
 * the code. A successful code request starts a countdown driven by timerHandler messages, whose
 * what field holds the seconds left; onDestroy clears any pending messages. SMS text delivered to
 * onReceiveMsg can fill in the code field. On success, the password is saved to SharedPrefs and
 * the screen finishes, opening LoginActivity first in the reset case.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ModifyPasswordParams;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改或重置密码
 * <p/>
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyPasswordActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.cb_eye)
    private CheckBox cb_eye;
    @ViewInject(R.id.et_regpassword)
    private EditText et_regpassword;
    @ViewInject(R.id.et_fpwvercode)
    private EditText et_fpwvercode;
    @ViewInject(R.id.bt_setPassword)
    private Button bt_setPassword;
    @ViewInject(R.id.bt_getmsg)
    private TextView bt_getmsg;
    /**
     * Taken from the Intent, then overwritten by sendCode with whatever et_phone holds, and later
     * submitted with the new password.
     */
    private String mobile;

    private boolean isForget;

    /**
     * Countdown length in seconds, replaced by the server's retransmissionTime just before the
     * countdown starts; the message whose what equals it is treated as the start.
     */
    private int getSMSTime = 100;

    /**
     * Each message carries the remaining seconds in what and schedules what - 1 one second later.
     * For 60: message 60 disables the button, 59 down to 1 update the text, and 0 re-enables it
     * with the retry label.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getSMSTime) {
                // 执行定时器
                bt_getmsg.setEnabled(false);
                bt_getmsg.setText(getSMSTime + "秒后重新发送");
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else if (msg.what > 0) {
                bt_getmsg.setText(msg.what + "秒后重新发送");
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            }else if (msg.what == 0) {
                //倒计时结束
                bt_getmsg.setEnabled(true);
                bt_getmsg.setText("重新获取");
            }

        }
    };

    private void initView() {
        mobile = getIntent().getStringExtra("mobile");
        isForget = getIntent().getBooleanExtra("isForget", false);
        // A mobile number longer than 10 characters is shown and locked, so the code and the reset
        // go to that number.
        if (mobile != null && mobile.length() > 10) {
            et_phone.setText(mobile);
            et_phone.setEnabled(false);
        }
        setHeadTitle(isForget ? "重置密码" : "修改密码");
        cb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupUtils.setPasswordVisible(et_regpassword, isChecked);
            }
        });

        // The submit button enables only with at least 4 code characters and 6 password characters
        // after trimming, the same minimums setPassword checks.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = et_fpwvercode.getText().toString().trim();
                String password = et_regpassword.getText().toString().trim();
                bt_setPassword.setEnabled(code.length() > 3 && password.length() > 5);
            }
        };
        bt_setPassword.setEnabled(false);

        et_fpwvercode.addTextChangedListener(textWatcher);
        et_regpassword.addTextChangedListener(textWatcher);
    }

    @Event({R.id.bt_getmsg})
    private void sendCode(View view) {
        if (!checkNet()) return;

        mobile = et_phone.getText().toString();
        if (!PhoneUtils.isMobile(mobile)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        showWait();
        // The second argument is 2 in the reset flow and 3 in the change flow.
        SendCodeParams params = new SendCodeParams(mobile, isForget ? 2 : 3);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                DataResp<SendCodeRespData> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<SendCodeRespData>>() {
                }.getType());
                // Only a correct response starts the countdown, so a failed send leaves the button
                // enabled for another try.
                if (resp.isCorrect()) {
                    getSMSTime = resp.data.retransmissionTime;
                    timerHandler.sendEmptyMessage(getSMSTime);
                }
            }
        });
    }

    @Event({R.id.bt_setPassword})
    private void setPassword(View view) {
        String code = et_fpwvercode.getText().toString().trim();
        String password = et_regpassword.getText().toString().trim();
        // Checks the same limits as the text watcher, with a separate message for each.
        if (code.length() < 4) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToast("密码不能少于6位");
            return;
        }
        showWait();
        ModifyPasswordParams params = new ModifyPasswordParams(mobile, password, code);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("密码修改成功");
                    // Stores the trimmed password, which is the same string that was submitted.
                    SharedPrefs.putValue("password", password);
                    // Only the reset flow opens the login screen; both flows close this one.
                    if (isForget) {
                        startActivity(new Intent(ctx, LoginActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Only isForget true opens this screen; false goes to FindPasswordActivity and ignores mobile.
     * An empty mobile is left out of the Intent, so initView leaves the phone field editable.
     */
    public static void toThis(Context ctx, String mobile, boolean isForget) {
        if (isForget) {
            Intent intent = new Intent(ctx, ModifyPasswordActivity.class);
            if (!TextUtils.isEmpty(mobile)) {
                intent.putExtra("mobile", mobile);
            }
            intent.putExtra("isForget", isForget);
            ctx.startActivity(intent);
        } else {
            ctx.startActivity(new Intent(ctx, FindPasswordActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onReceiveMsg(String msg) {
        // The field is filled only when FormatUtils.extractYearCode returns non-empty text, so
        // unrelated messages leave typed input untouched.
        String vercode = FormatUtils.extractYearCode(msg);
        if (!TextUtils.isEmpty(vercode)) {
            et_fpwvercode.setText(vercode);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so none reach the views after the activity is
        // destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
