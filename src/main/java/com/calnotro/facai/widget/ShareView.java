/*
 * Full-screen bottom popup that shares one link to a WeChat chat, the WeChat timeline or QQ.
 * setData stores the link, title, description and image, and show opens the popup only once a
 * non-empty url is set, so setData must come first. Button clicks route through onClick. WeChat
 * sharing first tries to load an http image as a thumbnail bitmap, while QQ sharing receives the
 * image string directly.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.QQShareUtil;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 分享 PopWindow
 */
public class ShareView implements View.OnClickListener {
    private Context ctx;
    private PopupWindow popwindow;
    private View popview;

    /**
     * All four are set together by setData, and url also gates show.
     */
    private String url, title, des, img;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon and the cancel button both just dismiss the popup.
            case R.id.ib_close:
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_wechat_session://设置微信分享点击事件
                share2Wx(0);
                break;
            case R.id.btn_wechat_timeline://设置朋友圈分享点击事件
                share2Wx(1);
                break;
            case R.id.btn_qq:
                // ctx must be a BaseActivity here, since it is cast for the QQ call.
                QQShareUtil.share2QQ((BaseActivity) ctx, title, des, url, img, false);
                break;
            default:
                ToastUtils.showToast("该功能暂未开放");
                break;
        }
    }

    public void setData(String url, String title, String des, String img) {
        this.url = url;
        this.title = title;
        this.des = des;
        this.img = img;
    }

    /**
     * flag 0 sends to a chat and 1 to the timeline, as onClick passes them.
     */
    public void share2Wx(int flag) {
        // Only images whose string starts with http are loaded, which includes https. A null or
        // other value shares with no thumbnail.
        if (img != null && img.startsWith("http")) {
            x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.defaultImageOptions, new Callback.CommonCallback<Drawable>() {
                //使用 xUtils 获取 图片Bitmap
                @Override
                public void onSuccess(Drawable result) {
                    // Casts on the expectation that the loader returns a BitmapDrawable.
                    Bitmap bmp = ((BitmapDrawable) result).getBitmap();
                    WeiXinUtil.wechatShare(flag, url, title, des, bmp);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed image load still shares, just without a thumbnail.
                    WeiXinUtil.wechatShare(flag, url, title, des, null);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            Bitmap bmp = null;
            WeiXinUtil.wechatShare(flag, url, title, des, bmp);
        }
    }

    public ShareView(Context ctx) {
        this.ctx = ctx;

        popview = LayoutInflater.from(ctx).inflate(R.layout.popshare, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.MyPopupWindowBottomAnimationStyle);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        // Focusable, so the popup receives key events such as back while it is shown.
        popwindow.setFocusable(true);

        popview.findViewById(R.id.ib_close).setOnClickListener(this);
        popview.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popview.findViewById(R.id.btn_wechat_session).setOnClickListener(this);
        popview.findViewById(R.id.btn_wechat_timeline).setOnClickListener(this);
        popview.findViewById(R.id.btn_qq).setOnClickListener(this);

    }

    public void hide() {
        // The guard lets hide be called whether or not the popup is open.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        // Does nothing while the popup is already showing or before a url has been set.
        if (!popwindow.isShowing() && !TextUtils.isEmpty(url)) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }
}
