package config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.bean.PgyAppResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.PgyerCheckUpdateParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import org.xutils.x;

public class AppHelper {

    /**
     * Called once from MainActivity.onCreate; this build has no push or update SDK to bind to it.
     */
    public static void attach(MainActivity activity) {
    }

    /**
     * Shown when the login request itself failed (no answer from the server).
     */
    public static void showLoginError(Activity activity) {
        new CustomDialog.Builder(activity).setTitle("温馨提示")
                .setMessage("登录失败，请检查网络后重试")
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Asks the update service for the newest build; a higher versionCode than the installed one
     * offers its download URL, otherwise the app is the newest version.
     */
    public static void checkUpdate(BaseActivity activity) {
        activity.showWait();
        x.http().post(new PgyerCheckUpdateParams(), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                activity.hideWait();
            }

            @Override
            public void onSuccess(String result) {
                PgyAppResp resp = JsonUtils.fromJson(result, PgyAppResp.class);
                PgyAppResp.PgyAppBean app = resp == null ? null : resp.data;
                if (app != null && !TextUtils.isEmpty(app.versionCode) && !TextUtils.isEmpty(app.downloadURL)
                        && Integer.parseInt(app.versionCode) > ApkInstallUtils.getVersionCode()) {
                    new CustomDialog.Builder(activity).setTitle("发现新版本 " + app.versionName)
                            .setMessage(app.releaseNote == null ? "" : app.releaseNote)
                            .setPositiveButton("以后再说", (dialog, which) -> dialog.dismiss())
                            .setNegativeButton("立即下载", (dialog, which) -> {
                                dialog.dismiss();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadURL)));
                            })
                            .create().show();
                } else {
                    ToastUtils.showToast("已是最新版本");
                }
            }
        });
    }
}
