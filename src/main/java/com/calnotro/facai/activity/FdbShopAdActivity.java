/*
 * Shows a shop card with the shop name, avatar and QR code, and lets the user save the card as an
 * image. onCreate sets the title and calls loadData. loadData fetches shop info and fills the
 * views, and the save button is wired only after a successful response.
 */
package com.calnotro.facai.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ImageUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 店铺广告
 */
@ContentView(R.layout.activity_fdbshopad)
public class FdbShopAdActivity extends BaseActivity {
    @ViewInject(R.id.rl_shopad)
    private RelativeLayout rl_shopad;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_store)
    private TextView tv_store;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;
    @ViewInject(R.id.bt_save)
    private TextView bt_save;

    private void loadData() {
        showWait();
        x.http().get(new WeishopInfoParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp resp = JsonUtils.fromJson(result, WeiShopInfoResp.class);
                if (resp.isCorrect()) {
                    tv_store.setText(resp.data.customer_name);
                    ImageLoader.loadCircleImage(ctx, iv_head, resp.data.share_pic, R.drawable.f24, R.drawable.f24);
                    // The shop QR code arrives as Base64-encoded image bytes and is decoded into a
                    // bitmap here.
                    Bitmap qrBmp = ImageUtils.bytes2Bitmap(Base64.decode(resp.shopconfig.qrcode, Base64.DEFAULT));
                    iv_qrcode.setImageBitmap(qrBmp);
                    // The listener is set inside the success branch, so before data loads, or if
                    // the response is not correct, the button does nothing.
                    bt_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Renders the rl_shopad layout, including the filled-in name, avatar
                            // and QR, into one bitmap, then saves it after a permission check with
                            // a confirmation toast.
                            Bitmap bitmap = ScreenUtils.viewToBitmap(rl_shopad);
                            MediaFileUtils.saveBitmapWithPermission(ctx, bitmap, "已保存到相册");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("店铺二维码");
        loadData();
    }
}
