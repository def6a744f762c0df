/*
 * Bottom sheet for one goods item, with two WeChat share rows, an edit entry and a close button.
 * setData must run before the view is bound, because bindView reads isshare to hide both share
 * rows. setGoodId supplies the id used by the edit screen and by the share log. Each button
 * dismisses the sheet first and then acts. share2Wx logs the share with a request whose reply is
 * not read here, then sends the link, with a thumbnail only when the image address is loaded over
 * http.
 */
package com.calnotro.facai.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.FdbShareActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbShareLogParams;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbWxShareView extends BaseBottomDialog implements View.OnClickListener {

    private String url, title, des, img;
    /**
     * Read only in bindView. When false, the sheet shows just edit and close; it defaults to
     * false, so a sheet shown without setData has no share rows.
     */
    private boolean isshare;
    /**
     * Stays 0 unless setGoodId is called, in which case both the edit screen and the share log
     * receive id 0.
     */
    private int goodId;

    @Override
    public void bindView(View view) {
        view.findViewById(R.id.f_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.ll_share_wx).setOnClickListener(this);
        view.findViewById(R.id.ll_share_pyq).setOnClickListener(this);
        // Both rows are hidden together, so isshare switches sharing on or off as a whole.
        if (!isshare) {
            view.findViewById(R.id.ll_share_wx).setVisibility(View.GONE);
            view.findViewById(R.id.ll_share_pyq).setVisibility(View.GONE);
        }
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_wxshare;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                dismiss();
                FdbShareActivity.toThis(getActivity(), goodId);
                break;
            case R.id.ll_share_wx:
                // The share runs after dismiss and reads only this object's fields, so closing the
                // sheet first leaves the payload in place.
                dismiss();
                share2Wx(0);
                break;
            case R.id.ll_share_pyq:
                dismiss();
                share2Wx(1);
                break;
            case R.id.f_btn:
                dismiss();
                break;

            default:
                ToastUtils.showToast("该功能暂未开放");
                break;
        }
    }

    public void setData(String url, String title, String des, String img, boolean isshare) {
        this.url = url;
        this.title = title;
        this.des = des;
        this.img = img;
        this.isshare = isshare;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public void share2Wx(final int type) {
        if (!WeiXinUtil.isWXinstall()) {
            ToastUtils.showToast("请先安装微信");
            return;
        }

        // The log is sent only after the install check passes and before the image loads, so a
        // share whose image then fails is still logged.
        x.http().get(new FdbShareLogParams(false, goodId), new EmptyCallback<>());

        // A null, empty or non-http image address shares at once without a thumbnail.
        if (img == null || !img.startsWith("http")) {
            WeiXinUtil.wechatShare(type, url, title, des, null);
        } else {
            // The image is fetched asynchronously; the share is sent from the callback, with the
            // bitmap on success and without it on error.
            x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.defaultImageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                    WeiXinUtil.wechatShare(type, url, title, des, bmp);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    WeiXinUtil.wechatShare(type, url, title, des, null);
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
