/*
 * Builds a plain code-entry dialog in code and runs it on two shared fields: identifyingCode, the
 * hash from the last successful send reply, and seconds, the countdown before a resend is allowed.
 * Both show() and a tap on the resend label go through sendCode, whose reply sets that state and
 * then restarts the tick runnable on the main-thread handler. The confirm button calls checkCode,
 * which compares a salted MD5 of the typed text with identifyingCode. dismiss() removes pending
 * ticks so no countdown runs after the dialog closes.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.DigestUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.x;

/**
 * SMS code dialog: showing it sends a code of the given type to the phone; the typed code is
 * checked against the hash in the reply (as P2PApply1Activity does) and, when right, the dialog
 * closes and hands it to the listener.
 */
public class InsertCodeView extends Dialog {

    private String phone;
    private int type;
    private String identifyingCode;
    private InsertCodeListener insertListener;
    private EditText codeText;
    private TextView resendText;
    private int seconds;
    /**
     * Uses the main looper so tick updates resendText on the UI thread, whatever thread posts it.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The post-decrement shows the current value first: with seconds 3 the label reads 3,
            // 2 and 1 a second apart, and the fourth run re-enables the label.
            if (seconds > 0) {
                resendText.setText("重新获取(" + seconds-- + ")");
                timerHandler.postDelayed(this, 1000);
            } else {
                resendText.setEnabled(true);
                resendText.setText("重新获取");
            }
        }
    };

    public interface InsertCodeListener {
        void codeIsRight(String code);
    }

    /**
     * phone is shown in the tip and sent with type; the listener is set separately and must be in
     * place before a right code can be reported.
     */
    public InsertCodeView(Context context, String phone, int type) {
        super(context);
        this.phone = phone;
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels with the screen density, e.g. 60 px at density 3.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(context);
        tip.setText("验证码将发送至" + phone);
        layout.addView(tip);
        codeText = new EditText(context);
        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeText.setHint("请输入短信验证码");
        layout.addView(codeText);
        resendText = new TextView(context);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        layout.addView(resendText);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    public void setInsertListener(InsertCodeListener insertListener) {
        this.insertListener = insertListener;
    }

    @Override
    public void show() {
        super.show();
        // The first code request goes out only once the dialog is on screen, not at construction.
        sendCode();
    }

    @Override
    public void dismiss() {
        // Stops a countdown still in progress so its runnable no longer touches the label after
        // closing.
        timerHandler.removeCallbacks(tick);
        super.dismiss();
    }

    /**
     * Fills in a code read from the SMS.
     */
    public void autoComplete(String code) {
        codeText.setText(code);
        // Puts the cursor after the filled-in code.
        codeText.setSelection(code.length());
    }

    private void sendCode() {
        // The label stays disabled until the reply arrives and the countdown ends, so it can't be
        // tapped again while a request or countdown is running.
        resendText.setEnabled(false);
        x.http().get(new SendCodeParams(phone, type), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<SendCodeRespData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>() {
                }.getType());
                // On a reply that is not correct, identifyingCode and seconds keep their earlier
                // values.
                if (resp.isCorrect()) {
                    identifyingCode = resp.data.identifyingCode;
                    seconds = resp.data.retransmissionTime;
                }
            }

            // Runs after success or failure alike; removing before posting keeps a single tick
            // chain running.
            @Override
            public void onFinished() {
                // Without a sent code (seconds 0) resending is offered at once.
                timerHandler.removeCallbacks(tick);
                timerHandler.post(tick);
            }
        });
    }

    private void checkCode() {
        String code = codeText.getText().toString().trim();
        // Before any successful reply identifyingCode is null, and equalsIgnoreCase(null) is
        // false, so every code is rejected; the case-insensitive compare accepts the hash in upper
        // or lower case hex.
        if (DigestUtils.md5("YOUR_SMS_SALT" + code + "YOUR_SMS_SALT").equalsIgnoreCase(identifyingCode)) {
            // Closes first, which also stops the countdown, then reports the trimmed code.
            dismiss();
            if (insertListener != null) {
                insertListener.codeIsRight(code);
            }
        } else {
            ToastUtils.showToast("验证码不正确");
        }
    }
}
