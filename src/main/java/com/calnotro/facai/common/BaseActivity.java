/*
 * Base class for the app's screens. onCreate stores the context, paints the navigation bar white,
 * builds a loading dialog that outside touches cannot close, runs xUtils view injection and
 * registers with App.eventBus; onDestroy unregisters it again. Subclasses call the header and
 * footer helpers, which look up fixed view ids and mostly skip their work when the current layout
 * lacks that view. They wrap network work in checkNet and showWait/hideWait, and BaseFragment
 * reaches the same dialog through its host.
 */
package com.calnotro.facai.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.FootFragment;
import com.calnotro.facai.utils.NetworkUtils;
import com.calnotro.facai.utils.ScreenUtils;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {
    public BaseActivity() {}

    protected Context ctx;
    /**
     * Created in onCreate and reused for every showWait/hideWait pair, so only one loading dialog
     * exists per activity.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 提示loading框
     */
    public void showWait() {
        // mProgressDialog only exists after onCreate, so calling this earlier throws
        // NullPointerException. The isShowing check makes repeated calls show the single dialog
        // once.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏loading框
     */
    public void hideWait() {
        // Dismissing only when showing lets hideWait be called freely, for example on both the
        // success and failure paths of a request.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 查看网络
     */
    public boolean checkNet() {
        // When no network is available the user sees the net_error toast and false is returned, so
        // callers can simply return early.
        boolean is = NetworkUtils.isNetworkAvailable(this);
        if (!is) {
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
        return is;
    }

    /**
     * 退出程序
     */
    public void exitApp() {
        com.blankj.utilcode.util.AppUtils.exitApp();
    }

    @Override
    public Resources getResources() {
        // Each call resets the resources to a default Configuration, whose font scale is 1. Text
        // sizes therefore ignore the system font size setting on every lookup, not just once.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        Window window = getWindow();
        window.setNavigationBarColor(Color.WHITE);
        // Built with this activity as context and its text taken from R.string.load, so it is
        // shown over this screen.
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage(getString(R.string.load));
        // Only outside touches are disabled; the back key can still cancel the dialog.
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 注入xutil3
        x.view().inject(this);
        // 注册到事件总线
        App.eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 从事件总线解绑
        App.eventBus.unregister(this);
        // Unregistering before super pairs with the register call at the end of onCreate, so the
        // bus drops this activity when it is destroyed.
        super.onDestroy();
    }

    /**
     * 右侧第一个点击事件
     */
    public void onRightClick(View v) {
    }

    /**
     * 左侧第一个点击事件
     */
    public void onBackClick(View v) {
        // Default left-header action closes the screen; subclasses override it for other
        // behaviour.
        finish();
    }

    /**
     * 设置底部Fragment，初始选中第几个
     */
    public void setFoot(int position) {
        // Screens whose layout has no bottom_layout get no footer, and the call does nothing.
        final FrameLayout fl = (FrameLayout) findViewById(R.id.bottom_layout);
        if (fl != null) {
            final FootFragment footFragment = FootFragment.newInstance(position);
            fl.setVisibility(View.VISIBLE);
            // replace swaps out any footer added by an earlier setFoot call rather than stacking a
            // second fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.bottom_layout, footFragment).commit();
            View stanbyBtn = this.findViewById(R.id.tv_btn_standby);
            if (stanbyBtn != null)
                stanbyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The standby button, when the layout has one, selects the footer's item 2
                        // through the same fragment instance created above.
                        footFragment.menuCheck(2);
                    }
                });
        }
    }

    /**
     * 设置右侧第一个Icon
     */
    public void setRightImage(int rightResId) {
        ImageButton rightButton = (ImageButton) findViewById(R.id.header_btn_right);
        if (rightButton != null) {
            // A resource id of 0 or below hides the button, so setRightImage(0) clears an icon set
            // earlier.
            if (rightResId > 0) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setImageResource(rightResId);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置右侧第一个Text
     */
    public void setRightText(String rightText) {
        TextView textView = (TextView) findViewById(R.id.header_txt_right);
        if (textView != null) {
            // Null or empty text hides the right label instead of showing an empty view.
            if (!TextUtils.isEmpty(rightText)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(rightText);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void setRightText(String rightText, int rightResId) {
        TextView textView = (TextView) findViewById(R.id.header_txt_right);
        setRightText(rightText);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height and placed left of the text with 4dp padding.
        Drawable drawable = getResources().getDrawable(rightResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawablePadding(ScreenUtils.dp2px(4.0F));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public void setHeadTitle(String headTitle) {
        TextView textView = (TextView) findViewById(R.id.header_title);
        // An empty title leaves whatever text the layout already shows.
        if (textView != null && !TextUtils.isEmpty(headTitle)) {
            textView.setText(headTitle);
        }
    }
}
