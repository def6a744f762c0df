package com.calnotro.facai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.bean.CartResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.db.BiClient;
import event.CartRefreshEvent2;
import event.UserChangedEvent;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.xutils.x;

/**
 * Application: app context, the one event bus, the logged-in user and the cart count.
 */
public class App extends Application {
    /** Posted to from services and HTTP callbacks alike. */
    public static final Bus eventBus = new Bus(ThreadEnforcer.ANY);
    /** Nothing sets these in this build. */
    public static boolean isTestMode, hideBindingAd;

    private static Context context;
    private static UserModel user;
    private static int cartNum;
    private static String apiConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        x.Ext.init(this);
        Utils.init(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The stored instance (null when logged out); callers may change it in place. Not getUser():
     * Context has an instance method of that name.
     */
    public static UserModel getUserInfo() {
        return user;
    }

    public static void setUser(UserModel userModel) {
        user = userModel;
        refreshCartNum();
    }

    public static boolean isLogin() {
        return user != null;
    }

    /** Prices are shown to audited accounts only. */
    public static boolean canSeePrice() {
        return isLogin() && user.IsAudit;
    }

    /** Text in a price slot when canSeePrice() is false. */
    public static String getPriceHiddenText() {
        return isLogin() ? "审核通过后可见" : "登录后可见";
    }

    /** Wholesale accounts see the purchase price besides the retail price. */
    public static boolean isWholesaleUser() {
        return isLogin() && user.IsDiscount;
    }

    /** svipTime is the expiry in epoch seconds. */
    public static boolean isSvip() {
        return isLogin() && !TextUtils.isEmpty(user.svipTime)
                && Long.parseLong(user.svipTime) > System.currentTimeMillis() / 1000L;
    }

    public static int getUserLevel() {
        return isLogin() ? user.UserLevel : 0;
    }

    public static String getPhone() {
        return user.mobile;
    }

    public static boolean isWeiShopEnabled() {
        return isLogin() && user.fan != null && user.fan.s == 1;
    }

    /** Push device token; no push service in this build. */
    public static String getToken() {
        return "";
    }

    /** false opens the login screen. */
    public static boolean checkLogin(Context ctx) {
        if (isLogin()) return true;
        toLogin(ctx);
        return false;
    }

    /** Called after checkLogin: false, with the audit prompt, for an account not yet audited. */
    public static boolean checkAuth(Context ctx) {
        if (user.IsAudit) return true;
        if (ctx instanceof MainActivity) {
            ((MainActivity) ctx).showAuditDialog();
        } else {
            ToastUtils.showToast("该账户未审核，快速审核请联系" + user.getKeFu());
        }
        return false;
    }

    public static void toLogin(Context ctx) {
        ctx.startActivity(new Intent(ctx, LoginActivity.class));
    }

    /** Session expired: the saved credentials stay, so the login screen logs in again. */
    public static void reLogin() {
        setUser(null);
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Logout: the saved password goes too, so no auto-login follows. */
    public static void clearLoginState() {
        SharedPrefs.removeValue("password");
        setUser(null);
        eventBus.post(new UserChangedEvent());
    }

    /** Paints the last fetched cart count into a badge. */
    public static void showCartNum(TextView tv) {
        tv.setText(cartNum > 99 ? "99+" : String.valueOf(cartNum));
        tv.setVisibility(cartNum > 0 ? View.VISIBLE : View.GONE);
    }

    /** The cart changed: fetch its line count, then post CartRefreshEvent2. */
    public static void refreshCartNum() {
        if (!isLogin()) {
            cartNum = 0;
            eventBus.post(new CartRefreshEvent2());
            return;
        }
        x.http().get(new GetShopCarParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                CartResp resp = JsonUtils.fromJson(result, CartResp.class);
                if (resp != null && resp.isCorrect()) {
                    cartNum = resp.Datas.size();
                }
            }

            @Override
            public void onFinished() {
                eventBus.post(new CartRefreshEvent2());
            }
        });
    }

    /** Permission-dependent start-up; this build has no push or device SDK. */
    public static void init(Activity activity) {
    }

    public static void onPermissionResult() {
    }

    public static void onMainCreate() {
        BiClient.deviceStart();
    }

    public static void onMainStart() {
        BiClient.getLastConfig();
    }

    public static void enablePush(Context ctx) {
        SharedPrefs.putValue("push_switch", true);
    }

    public static void disablePush(Context ctx) {
        SharedPrefs.putValue("push_switch", false);
    }

    /** The remote app config (ApiUrls.getBaseUrl()); its "url" is the share page. */
    public static void saveApiConfig(String json) {
        apiConfig = json;
    }

    public static ShareConfig getShareConfig() {
        return JsonUtils.fromJson(apiConfig, ShareConfig.class);
    }

    public static class ShareConfig {
        public String url;
    }
}
