/*
 * First registration step: takes a phone number, verifies it through an InsertCodeView code
 * dialog, then opens RegCommitActivity with the phone, the code and the wxcode passed to start.
 * The next button is enabled only for an 11-character phone with the agreement box checked. SMS
 * text arriving in onReceiveMsg is scanned for a code, which fills the open dialog automatically.
 */
package com.calnotro.facai.activity;

import android.content.Context;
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

import com.calnotro.facai.R;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import config.ApiConfig;

@ContentView(R.layout.activity_reg_getcode)
public class RegGetCodeActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    @ViewInject(R.id.tv_toagree)
    private TextView tv_toagree;
    @ViewInject(R.id.bt_next)
    private Button bt_next;

    private InsertCodeView insertView;
    private String wxcode;

    private void checkEnable() {
        // Checks length only; toNext runs the full mobile-number check before anything is sent.
        boolean enable = et_phone.getText().toString().trim().length() == 11 && cb_agree.isChecked();
        bt_next.setEnabled(enable);
    }

    private void initView() {
        setHeadTitle("填写手机号");

        wxcode = getIntent().getStringExtra("wxcode");
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv_toagree.getText());
        // Colors the first two characters, indices 0 and 1, of the agreement text.
        SpanUtils2.setForegroundColor(ssb, getResources().getColor(R.color.btn_orange), 0, 2);
        tv_toagree.setText(ssb);
        et_phone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkEnable();
            }
        });
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkEnable();
            }
        });
        // Checking fires the listener, so checkEnable also sets the button's initial state here.
        cb_agree.setChecked(true);
    }

    @Event(R.id.tv_toagree)
    private void toAgree(View v) {
        WebViewActivity.toThis(ctx, "注册协议", ApiConfig.AgreementUrls.getRegisterAgreementUrl());
    }

    @Event(R.id.tv_tologin)
    private void toLogin(View v) {
        finish();
    }

    @Event(R.id.bt_next)
    private void toNext(View v) {
        final String phone = et_phone.getText().toString().trim();
        if (PhoneUtils.isMobile(phone)) {
            // Created anew on each tap; onReceiveMsg feeds whichever dialog was created last.
            insertView = new InsertCodeView(ctx, phone, 1);
            insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {
                @Override
                public void codeIsRight(String code) {
                    RegCommitActivity.toThis(ctx, phone, code, wxcode);
                    // This screen closes once the code is accepted, so going back from the next
                    // step does not return here.
                    finish();
                }
            });
            KeyboardUtils.hideKeyboard(et_phone, ctx);
            insertView.show();
        } else {
            ToastUtils.showToast("手机号码不正确");
        }
    }

    public static void start(Context ctx, String wxcode) {
        Intent intent = new Intent(ctx, RegGetCodeActivity.class);
        intent.putExtra("wxcode", wxcode);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onReceiveMsg(String msg) {
        // A message that yields no code is ignored, as is any message that arrives before a dialog
        // exists.
        String code = FormatUtils.extractYearCode(msg);
        if (!TextUtils.isEmpty(code) && insertView != null) {
            insertView.autoComplete(code);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is shown each time the screen becomes visible and hidden in onStop when it
        // leaves.
        KeyboardUtils.showKeyboard(et_phone, ctx);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(et_phone, ctx);
    }
}
