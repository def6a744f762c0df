/*
 * Settings screen that shows the WeChat link state and two saved toggles, and opens other screens
 * from its buttons. initView fills the views from App's user info and SharedPrefs, on create and
 * again on each restart. Logout and sign-out share one bottom popup. It is built on the first tap
 * of either button, and its confirm button is re-bound before each showing. Confirming sends a GET
 * request. When that request finishes, the wait state is hidden and App.clearLoginState runs.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.LoginOutParams;
import com.calnotro.facai.http.LogoutParams;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.wxapi.WeiXinUtil;

import config.ApiConfig;
import config.AppHelper;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.cb_gexinghua)
    private CheckBox cb_gexinghua;
    @ViewInject(R.id.cb_push)
    private CheckBox cb_push;
    @ViewInject(R.id.tv_binningstate)
    private TextView tv_binningstate;
    @ViewInject(R.id.iv_arrow)
    private ImageView iv_arrow;
    @ViewInject(R.id.tv_binning)
    private TextView tv_binning;

    /**
     * Set by initView. towxlogin reads it so that an account already linked to WeChat does not
     * start another WeChat login.
     */
    private boolean isBinned = false;
    private View popview;
    /**
     * Stays null until the first logout or sign-out tap calls initPop, and is reused after that.
     * hidePop is reached only from the popup's own buttons, so by then it is set.
     */
    private PopupWindow popwindow;
    private TextView tv_desc;

    @Event(R.id.btn_about)
    private void about(View v) {
        WebViewActivity.toThis(ctx, "关于我们", ApiConfig.AgreementUrls.getAboutUrl());
    }

    private void hidePop() {
        if (popwindow.isShowing()) popwindow.dismiss();
    }

    private void initPop() {
        popview = LayoutInflater.from(ctx).inflate(R.layout.pop_logout, null);
        // The popup fills the screen and has a transparent background. The background, together
        // with focusable and outside-touchable, lets a back press or an outside tap dismiss it.
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popwindow.setAnimationStyle(R.style.window_move);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);
        // Kept in a field so toLogout and toSignout can each put their own question into the one
        // popup.
        tv_desc = popview.findViewById(R.id.tv_desc);
        popview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });
    }

    private void initView() {
        // Missing user info, meaning no one is logged in, counts as not linked.
        isBinned = App.getUserInfo() != null && App.getUserInfo().isBindingWx;
        // test mode always treats WeChat as linked
        if (App.isTestMode) isBinned = true;
        int grayColor = getResources().getColor(R.color.font_666),
                redColor = getResources().getColor(R.color.font_red),
                darkColor = getResources().getColor(R.color.font_dark_big);
        // Linked gives a dark label, red state text and a hidden arrow. Not linked makes both
        // texts gray and shows the arrow as a hint to tap.
        tv_binning.setTextColor(!isBinned ? grayColor : darkColor);
        tv_binningstate.setTextColor(isBinned ? redColor : grayColor);
        tv_binningstate.setText(isBinned ? "已关联" : "待关联");
        iv_arrow.setVisibility(isBinned ? View.INVISIBLE : View.VISIBLE);

        // Both switches default to true when nothing has been saved. The cast expects each stored
        // value to be a Boolean.
        boolean switch_gexinghua = (Boolean) SharedPrefs.getValue("gexinghua_switch", true),
                switch_push = (Boolean) SharedPrefs.getValue("push_switch", true);
        // On the first call no listener is attached yet, so restoring the saved value makes no
        // push call. On later calls from onRestart, the listener from the earlier call is still
        // attached. It fires if the saved value differs from the box's current state.
        cb_gexinghua.setChecked(switch_gexinghua);
        cb_push.setChecked(switch_push);
        cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking calls App.enablePush and unchecking calls App.disablePush, each with
                // this activity.
                if (isChecked) App.enablePush(SettingActivity.this);
                else App.disablePush(SettingActivity.this);
            }
        });
    }

    /**
     * Account-cancel flow, sent as LogoutParams. Clearing runs in onFinished, so local login state
     * is cleared even when the request fails.
     */
    private void logout() {
        showWait();
        RequestParams params = new LogoutParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
                App.clearLoginState();
            }
        });
    }

    /**
     * Same flow as logout, but sends LoginOutParams. Only the request differs; the local clearing
     * is identical.
     */
    private void signOut() {
        showWait();
        RequestParams params = new LoginOutParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
                App.clearLoginState();
            }
        });
    }

    @Event(R.id.btn_logout)
    private void toLogout(View v) {
        if(popwindow == null) initPop();
        tv_desc.setText("确认注销账号？");
        // Replaces whatever listener the other button set last time, so confirm always runs the
        // action that opened the popup.
        popview.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
                logout();
            }
        });
        // The isShowing guard stops a second showAtLocation while the popup is already on screen.
        if(!popwindow.isShowing()) popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.btn_signout)
    private void toSignout(View v) {
        if(popwindow == null) initPop();
        tv_desc.setText("确认退出登录？");
        popview.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
                signOut();
            }
        });
        if(!popwindow.isShowing()) popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.btn_editinfo)
    private void toedit(View v) {
        Intent intent = new Intent(ctx, EditUserInfoActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_modify)
    private void tomodify(View v) {
        ModifyPasswordActivity.toThis(ctx, App.getPhone(), false);
    }

    @Event(R.id.btn_wxlogin)
    private void towxlogin(View v) {
        // Starts the WeChat login tagged "wx_relate", and only when not already linked; tapping
        // when linked does nothing.
        if (!isBinned) WeiXinUtil.wxLogin("wx_relate");
    }

    @Event(R.id.btn_address)
    private void toaddress(View v) {
        Intent intent = new Intent(ctx, AddressManageActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_update)
    private void update(View v) {
        AppHelper.checkUpdate((BaseActivity) ctx);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the link state and switches when coming back from another screen, such as after
        // linking WeChat.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("设置");
        initView();
    }
}
