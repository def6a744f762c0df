/*
 * A bottom sheet offering WeChat chat, WeChat Moments, QQ and an ad page for sharing a good.
 * setData stores the link, title, description and image URL that the share actions read, so it
 * must be called before the user taps an option. Every option dismisses the sheet first, then
 * hands off to a share helper or starts FdbShopAdActivity. WeChat sharing loads the image first
 * when it is an http URL and falls back to sharing without a bitmap.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calnotro.facai.activity.FdbShopAdActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.QQShareUtil;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbGoodShareView extends BaseBottomDialog implements View.OnClickListener {

    private String url;
    private String title;
    private String des;
    private String img;

    @Override
    public float getDimAmount() {
        // Dims the screen behind the sheet by 40 percent.
        return 0.4f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_fdb_good_share;
    }

    @Override
    public void bindView(View v) {

        v.findViewById(R.id.tv_sheet_cancel).setOnClickListener(this);

        v.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        v.findViewById(R.id.ll_share_moments).setOnClickListener(this);
        v.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        v.findViewById(R.id.ll_share_ad).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_sheet_cancel:
                dismiss();
                break;
            case R.id.ll_share_wechat:
                dismiss();
                // The chat item passes flag 0 and the Moments item flag 1; the flag goes unchanged
                // to WeiXinUtil.wechatShare.
                share2Wx(0);
                break;
            case R.id.ll_share_moments:
                dismiss();
                share2Wx(1);
                break;
            case R.id.ll_share_qq:
                dismiss();
                // QQ sharing passes the stored image URL as is with false, without loading it
                // first.
                QQShareUtil.share2QQ(getActivity(), title,des,url,img,false);
                break;
            case R.id.ll_share_ad:
                dismiss();
                getActivity().startActivity(new Intent(getActivity(), FdbShopAdActivity.class));
                break;
            default:
                ToastUtils.showToast("该功能暂未开放");
                break;
        }
    }

    public void setData(String url, String title, String des, String imgUrl) {
        this.url = url;
        this.title = title;
        this.des = des;
        this.img = imgUrl;
    }

    /**
     * Checks the WeChat install before any loading, so nothing is fetched when it is absent.
     */
    public void share2Wx(int flag) {
        if (!WeiXinUtil.isWXinstall()) {
            ToastUtils.showToast("请先安装微信");
            return;
        }
        // A null image or one not starting with "http" skips loading and shares without a bitmap.
        if (img != null && img.startsWith("http")) {
            x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.defaultImageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // Assumes the loaded drawable is a BitmapDrawable; its bitmap becomes the
                    // share image.
                    Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                    WeiXinUtil.wechatShare(flag, url, title, des, bitmap);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed load still shares, just without an image.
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
            WeiXinUtil.wechatShare(flag, url, title, des, null);
        }
    }
}
