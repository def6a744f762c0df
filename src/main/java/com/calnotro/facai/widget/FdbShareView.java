/*
 * Shows a full-screen, see-through dialog whose share panel slides up when it starts and slides
 * down again before the dialog closes, and sends a link to WeChat. The caller stores the link,
 * title, description and image address with setData before a share button is tapped. The two share
 * buttons call share2Wx with type 0 or 1, and the two close controls run hide. share2Wx checks
 * that WeChat is installed, then either shares at once with no thumbnail or first loads the image
 * through xUtils and shares from the load callback.
 */
package com.calnotro.facai.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calnotro.facai.R;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbShareView extends DialogFragment implements View.OnClickListener {

    /**
     * Panel moved by the enter and exit animations. It is found in initView, so hide and onStart
     * need the view to exist first.
     */
    private LinearLayout ll_share;

    private Context ctx;

    /**
     * Share payload filled by setData; all four stay null until it is called, and img decides
     * whether a thumbnail is fetched.
     */
    private String url, title, des, img;

    private void initView(View view) {
        ll_share = view.findViewById(R.id.ll_share);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.f_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_pyq).setOnClickListener(this);
    }

    public void hide() {
        // Given one value, the animator starts from the current translationY, so after the enter
        // animation it runs from -212dp to +212dp, a 424dp drop over 500 ms.
        ObjectAnimator m = ObjectAnimator.ofFloat(ll_share, "translationY", ScreenUtils.dp2px(212));
        m.setDuration(500);
        m.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        m.start();
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onClick(View v) {
        // Any id without a case falls to the default toast, which says the feature is not open
        // yet.
        switch (v.getId()) {
            case R.id.tv_wx:
                share2Wx(0);
                break;
            case R.id.tv_pyq:
                share2Wx(1);
                break;

            // The close icon and f_btn share the same animated exit rather than closing at once.
            case R.id.iv_close:
            case R.id.f_btn:
                hide();
                break;

            default:
                ToastUtils.showToast("该功能暂未开放");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default theme for the style and only drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container);
        initView(view);
        // A transparent, full-size window leaves what is seen to the inflated layout and the
        // panel's translation.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enter animation: it moves the panel to -212dp from wherever it is, over 500 ms. It runs
        // on each onStart.
        ObjectAnimator m = ObjectAnimator.ofFloat(ll_share, "translationY", -ScreenUtils.dp2px(212));
        m.setDuration(500);
        m.start();
    }

    public void setData(String url, String title, String des, String img) {
        this.url = url;
        this.title = title;
        this.des = des;
        this.img = img;
    }


    /**
     * type is passed straight on to WeiXinUtil.wechatShare: 0 for tv_wx clicks and 1 for tv_pyq
     * clicks.
     */
    public void share2Wx(final int type) {
        if (!WeiXinUtil.isWXinstall()) {
            ToastUtils.showToast("请先安装微信");
            return;
        }

        // Only an address that starts with "http" is fetched. A null, empty or local value shares
        // right away without a thumbnail.
        if (img == null || !img.startsWith("http")) {
            WeiXinUtil.wechatShare(type, url, title, des, null);
        } else {
            // The load is asynchronous, so the share happens later from this callback and uses the
            // field values at that time.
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
