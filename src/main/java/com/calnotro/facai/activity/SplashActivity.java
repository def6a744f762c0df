/*
 * Splash screen that decides where the app opens. onCreate stops at once unless this is the task
 * root. Otherwise it saves any deep-link URI and posts message 1 after 500 ms. The handler may
 * first fetch remote host settings, then shows the service-agreement dialog, or skips it if
 * consent is already stored. Agreeing saves consent and calls enter. Declining or cancelling exits
 * the app. enter opens the guide on first run and the main screen after that, then finishes the
 * splash.
 */
package com.calnotro.facai.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import config.ApiConfig;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * SharedPrefs key holding the run marker that enter compares against 792.
     */
    public final static String FIRST_KEY = "jf1000_version";

    /**
     * Created as a field with no Looper argument, so it runs on the thread that constructs the
     * activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if(ApiConfig.needsRemoteConfig()) {
                    RequestParams params = new RequestParams("https://config.example/api.json");
                    // The 3.5 s connect timeout limits how long the splash can wait on the config
                    // fetch before the dialog appears.
                    params.setConnectTimeout(3500);//3.5s
                    // onFinished runs after success or failure, so the agreement dialog follows
                    // unless the user has left the splash; onSuccess runs first, so new hosts are
                    // set before any screen opens.
                    x.http().get(params, new EmptyCallback() {
                        @Override
                        public void onFinished() {
                            if (isFinishing()) return;
                            showPermissionDialog();
                        }

                        @Override
                        public void onSuccess(String result) {
                            ApiHost host = JsonUtils.fromJson(result, ApiHost.class);
                            ApiConfig.Hosts.setApi(host.api);
                            ApiConfig.Hosts.setJoin(host.join);
                            ApiConfig.ServerConfig.setFdbHost(host.fdb);
                        }
                    });
                }else{
                    showPermissionDialog();
                }
            }
        }
    };

    private void enter(){
        int version = (Integer) SharedPrefs.getValue(FIRST_KEY, 0);
        // Trace: on a fresh install the stored value defaults to 0, which is not 792. enter writes
        // 792 and opens GuideNewActivity. On the next launch it reads 792 and opens MainActivity.
        if (version == 792) {
            //非第一次进入app
            this.startActivity(new Intent(this.ctx, MainActivity.class));
        } else {
            //第一次进入app
            SharedPrefs.putValue(FIRST_KEY, 792);
            this.startActivity(new Intent(this.ctx, GuideNewActivity.class));
        }
        // Finishing here means a back press from the next screen does not return to the splash.
        finish();
    }

    private void showPermissionDialog(){
        // Stored consent skips the dialog completely.
        if((Boolean) SharedPrefs.getValue("protocol_agree", false)){
            enter();
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        // setClickSpan styles the text appended just before it. Only the two bracketed titles
        // become red, and tapping one opens that document in WebViewActivity.
        SpanUtils spanUtils = new SpanUtils()
                .append("  请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：")
                .append("为了更好的向你提供服务，我们需要收集你的设备标识、程序运行日志等个人信息；")
                .append("我们收集你的用户搜索、浏览记录、使用习惯等个人信息，用于定向推广和商品推荐。")
                .append("你可阅读").append("《用户协议》").setClickSpan(ColorUtils.getColor(R.color.red), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.toThis(ctx, "用户协议", ApiConfig.AgreementUrls.getUserAgreementUrl());
                    }
                })
                .append("和").append("《隐私政策》").setClickSpan(ColorUtils.getColor(R.color.red), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.toThis(ctx, "隐私政策", ApiConfig.AgreementUrls.getPrivacyPolicyUrl());
                    }
                })
                .append("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        builder
                .setTitle("服务协议和隐私政策")
                .setMessage(spanUtils.create(), 3)
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitApp();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is saved before enter runs, so later launches go straight
                        // through at showPermissionDialog.
                        SharedPrefs.putValue("protocol_agree", true);
                        dialog.dismiss();
                        enter();
                    }
                });
        Dialog dialog = builder.create();
        // A cancel, such as a back press, is treated like "暂不使用" and exits the app.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitApp();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity already sits below this one, the splash finishes without
        // scheduling anything. The rest of onCreate runs only when it starts the task.
        if(!isTaskRoot()){ //判断该Activity不是任务栈的根活动
            finish();
            return;
        }

        mHandler.sendEmptyMessageDelayed(1, 500);
        //解析内链
        Uri uri = getIntent().getData();
        if(uri != null) {
            String s = uri.toString();
            // The whole URI string is stored in SharedPrefs under "url2open".
            SharedPrefs.putValue("url2open", s);
        }

        // Builds other than release show a long toast with the package name and the current host
        // environment.
        if(!ApiConfig.isReleaseBuild()) {
            ToastUtils.showLongToast("此测试版可与线上同时安装，不可用微信相关功能" +
                "\n包名：com.calnotro.facai" +
                "\n环境：" + ApiConfig.Hosts.getEnv() +
                "\n时间：2025/05/23 13:11:44");
        }
    }

    @Override
    protected void onDestroy() {
        //记得移除所有消息
        mHandler.removeCallbacksAndMessages(null);
        // If the splash is destroyed within the 500 ms delay, removing the queued message stops
        // the config fetch and the dialog from starting afterward.
        mHandler = null;
        super.onDestroy();
    }

    protected void sendIntent() {
        // Calls enter directly, with no consent check.
        enter();
    }

    /**
     * Target type for JsonUtils.fromJson in the config fetch. Its three fields carry the hosts
     * that onSuccess passes into ApiConfig.
     */
    private static class ApiHost{
        public String api;
        public String fdb;
        public String join;
    }
}
