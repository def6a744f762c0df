package com.calnotro.facai.common;

import com.calnotro.facai.utils.ToastUtils;

/**
 * Base of the main screen: back leaves the app only when pressed twice within two seconds.
 */
public abstract class ExitActivity extends BaseActivity {

    private long lastBackTime;

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            ToastUtils.showToast("再按一次退出程序");
        } else {
            exitApp();
        }
    }
}
