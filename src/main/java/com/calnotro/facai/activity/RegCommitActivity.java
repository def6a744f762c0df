/*
 * Second registration step: collects password, region and invite code, then posts them together
 * with the phone number, verification code and wxcode passed in by toThis. setAdd fills the region
 * text from a city picker, and toReg splits that text back into its three parts. On a correct
 * response the phone and password are stored in SharedPrefs and LoginActivity replaces this
 * screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.RegParams;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import citypicker.CityPickerDialog;

@ContentView(R.layout.activity_reg_commit)
public class RegCommitActivity extends BaseActivity {
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.et_invite)
    private EditText et_invite;
    @ViewInject(R.id.cb_vis)
    private CheckBox cb_vis;
    @ViewInject(R.id.bt_toreg)
    private Button bt_toreg;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;

    /**
     * Read from the extras written by toThis; each is null if the caller left it out.
     */
    private String phone;
    private String code;
    private String wxcode;

    private void initView() {
        setHeadTitle("提交注册");

        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        wxcode = getIntent().getStringExtra("wxcode");
        // The checkbox toggles whether the password is shown as plain text.
        cb_vis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupUtils.setPasswordVisible(et_pwd, isChecked);
            }
        });

        // Makes the tail of tv_tel tappable: the span runs from 12 characters before the end to 1
        // before it, e.g. a 30-character text gets characters 18 to 28 and the last character
        // stays plain; the text must be at least 12 characters long.
        SpannableString sp = new SpannableString(tv_tel.getText());
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Dials this fixed number, whatever the spanned text says.
                CallUtils.call(ctx, "13000000000");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the span in the link color without an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, sp.length() - 12, sp.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the span would be drawn but would not respond to taps.
        tv_tel.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tel.setLinkTextColor(Color.parseColor("#28a2d5"));
        tv_tel.setText(sp);
    }

    @Event(R.id.tv_address)
    private void setAdd(View v) {
        CityPickerDialog dialog=new CityPickerDialog(ctx);
        dialog.show();
        dialog.setOnCityItemClickListener(new CityPickerDialog.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... selectCity) {
                // Joins the first three picked items with "-", the format toReg splits again; the
                // picker must supply at least three items.
                String address = selectCity[0].name + "-" + selectCity[1].name + "-" + selectCity[2].name;
                tv_address.setText(address);
            }
        });
    }

    @Event(R.id.tv_tologin)
    private void toLogin(View v) {
        finish();
    }

    @Event(R.id.bt_toreg)
    private void toReg(View v) {
        final String pwd = et_pwd.getText().toString();
        String address = tv_address.getText().toString();
        String invite = et_invite.getText().toString();

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入密码");
            return;
        }

        // Fewer than three parts means no region was picked; a name containing "-" gives extra
        // parts, of which only the first three are sent.
        final String[] addr = address.split("-");
        if (addr.length < 3) {
            ToastUtils.showToast("请选择地区");
            return;
        }

        // hideWait in onFinished closes this on success and on failure alike.
        showWait();
        final RegParams params = new RegParams(phone, pwd, invite, code, addr[0], addr[1], addr[2], wxcode);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                // Posts the request and the raw response on the app event bus before parsing.
                App.eventBus.post(new TestService.HttpReqInfo(params.toString(), s));

                CommonResp commonResp = JsonUtils.fromJson(s, CommonResp.class);
                if (commonResp.isCorrect()) {
                    // Saved under the keys username and password before LoginActivity opens; an
                    // incorrect response leaves the user on this screen.
                    SharedPrefs.putValue("username", phone);
                    SharedPrefs.putValue("password", pwd);
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public static void toThis(Context ctx, String phone, String code, String wxcode) {
        Intent intent = new Intent(ctx, RegCommitActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("wxcode", wxcode);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
