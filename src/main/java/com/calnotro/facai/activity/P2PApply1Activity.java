/*
 * Runs the phone verification step: the user requests an SMS code for a mobile number, then enters
 * it to go on to P2PApply2Activity. sendCode posts the number; on a correct response it stores the
 * returned identifyingCode and starts the timerHandler countdown, which keeps the request button
 * disabled for retransmissionTime seconds. toNext compares a salted MD5 of the typed code with the
 * stored identifyingCode, so sendCode must succeed before any code is accepted. Text from incoming
 * SMS passed to onReceiveMsg can fill the code field automatically.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PGetCodeParams;
import com.calnotro.facai.utils.DigestUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.aty_p2pshop_apply1)
public class P2PApply1Activity extends AbsReceiveSMSActivity {

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.bt_getcode)
    private Button bt_getcode;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    // 再次获取验证码的时间
    private int getSMSTime = 100;
    
    private String phone;
    private String idCode;
    
    /**
     * Counts down one message per second. The first message, whose what equals getSMSTime,
     * disables the button; each later one shows the remaining seconds and posts what minus 1 after
     * 1000 ms; 0 re-enables the button. With retransmissionTime 60 the button shows 60, 59 … 1 and
     * becomes usable about 60 seconds later.
     */
    private final Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == getSMSTime) {
                
                bt_getcode.setEnabled(false);
                bt_getcode.setText("重新获取(" + msg.what + ")");
                this.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else if (msg.what > 0) {
                
                bt_getcode.setText("重新获取(" + msg.what + ")");
                this.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else if (msg.what == 0) {
                
                bt_getcode.setEnabled(true);
                bt_getcode.setText("获取验证码");
            }
        }
    };

    
    @Event({R.id.bt_getcode})
    private void getCode(final View v) {

        // Kept in a field because sendCode and toNext both use the number.
        phone = et_phone.getText().toString();
        if (PhoneUtils.isMobile(phone)) {

            sendCode();
        } else {
            
            ToastUtils.showToast("手机号不正确");
        }
    }
    
    /**
     * 发送验证码
     */
    private void sendCode() {
        
        P2PGetCodeParams params = new P2PGetCodeParams(phone);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            
            @Override
            public void onFinished() {
                hideWait();
            }
            
            @Override
            public void onSuccess(String result) {
                
                DataResp<SendCodeRespData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>(){}
                        .getType());
                if (resp.isCorrect()) {
                    
                    // getSMSTime is overwritten before posting, so the handler treats this first
                    // message as the start of the countdown.
                    getSMSTime = resp.data.retransmissionTime;
                    timerHandler.sendEmptyMessage(getSMSTime);
                    idCode = resp.data.identifyingCode;
                }
            }
        });
    }

    @Event(R.id.bt_next)
    private void toNext(View v) {

        final String code = et_code.getText().toString();
        // Until sendCode succeeds, idCode is null and equalsIgnoreCase returns false, so every
        // code is rejected. The hex case of idCode does not matter.
        if (DigestUtils.md5("YOUR_SMS_SALT" + code + "YOUR_SMS_SALT").equalsIgnoreCase(idCode)) {
            
            P2PApply2Activity.toThis(ctx, phone);
        } else {
            
            ToastUtils.showToast("验证码不正确");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("手机认证");
        cb_step1.setChecked(true);
        
        // Prefills the number from the stored username, or leaves it empty when none is saved.
        et_phone.setText((String)SharedPrefs.getValue("username", ""));
    }

    @Override
    protected void onDestroy() {
        
        // Drops pending countdown messages so that none touch the button after the screen is
        // destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveMsg(String msgContent) {
        
        // 自动识别短信内容
        String yzm = FormatUtils.extractSixDigitCode(msgContent);
        // Only a non-empty extraction replaces the field, so unrelated messages leave typed input
        // alone.
        if (!TextUtils.isEmpty(yzm)) {
            
            et_code.setText(yzm);
        }
    }
}
