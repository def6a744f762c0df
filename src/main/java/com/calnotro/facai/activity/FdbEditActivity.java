/*
 * Edits a shop's settings and saves them. On creation it loads the current shop info into the
 * fields. Each text row opens FdbEditItemActivity with a request code and its current text, and
 * onActivityResult writes the returned text back by that code. Picking a photo uploads it and
 * stores its image URL as either the shop banner or the head picture, depending on isShopPic.
 * Saving sends every field with shopId and closes the screen, then opens FdbOpenActivity if the
 * caller asked for it.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.http.WeishopSaveShopParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_facaitool)
public class FdbEditActivity extends AbsTakePhotoActivity {
    /**
     * Shop id from the info response, sent back when saving.
     */
    private int shopId;
    /**
     * Set from the launching intent; true means a successful save also opens FdbOpenActivity.
     */
    private boolean needAddGood = true;
    /**
     * Set by the row that opened the photo dialog, so takeSuccess knows which image to update.
     */
    private boolean isShopPic = false;
    private AlertDialog.Builder dialog = null;
    /**
     * Dialog items in index order: 0 opens the gallery, 1 opens the camera.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};

    @ViewInject(R.id.iv_shop)
    private ImageView iv_shop;

    @ViewInject(R.id.iv_head)
    private ImageView iv_head;

    /**
     * Image URLs sent when saving; they start as the server's values and are replaced by new
     * uploads.
     */
    private String headPic;
    private String shopPic;

    @ViewInject(R.id.tv_shopname)
    private TextView tv_shopname;

    @ViewInject(R.id.tv_shopphone)
    private TextView tv_shopphone;

    @ViewInject(R.id.tv_shopaddress)
    private TextView tv_shopaddress;

    @ViewInject(R.id.tv_shopfree)
    private TextView tv_shopfree;

    @ViewInject(R.id.tv_shopcarry)
    private TextView tv_shopcarry;

    @ViewInject(R.id.tv_sharetitle)
    private TextView tv_sharetitle;

    @ViewInject(R.id.tv_sharecontent)
    private TextView tv_sharecontent;

    @ViewInject(R.id.cb_shoppay1)
    private CheckBox cb_shoppay1;

    @ViewInject(R.id.cb_shoppay2)
    private CheckBox cb_shoppay2;

    private boolean check1;
    private boolean check2;

    /**
     * Kept alongside the TextViews because saving reads these fields, not the views.
     */
    private String sharetitle;
    private String sharecontent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. Each request code matches the one the row handler
        // used to launch the editor.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2001:
                    tv_shopname.setText(data.getStringExtra("result"));
                    break;
                case 2002:
                    tv_shopphone.setText(data.getStringExtra("result"));
                    break;
                case 2003:
                    tv_shopaddress.setText(data.getStringExtra("result"));
                    break;
                case 2004:
                    tv_shopcarry.setText(data.getStringExtra("result"));
                    break;
                case 2014:
                    tv_shopfree.setText(data.getStringExtra("result"));
                    break;
                case 2005:
                    tv_sharetitle.setText(data.getStringExtra("result"));
                    sharetitle = tv_sharetitle.getText().toString();
                    break;
                case 2006:
                    tv_sharecontent.setText(data.getStringExtra("result"));
                    sharecontent = tv_sharecontent.getText().toString();
                    break;
                case 2007:
                    String p = data.getStringExtra("result");
                    ImageLoader.loadUrlImage(ctx, iv_shop, p);
                    // URLs are kept as is, while a local path keeps only its file name, appended
                    // to the image base URL, so a path ending in "/a/b.jpg" is stored as base plus
                    // "b.jpg".
                    if (p.startsWith("http")) {
                        shopPic = p;
                    } else {
                        shopPic = "http://appimages.example/" + new File(p).getName();
                    }
                    break;
            }
        }
    }

    /**
     * Called after a photo is taken or picked: it uploads the output file and builds that image's
     * URL from its file name.
     */
    @Override
    public void takeSuccess() {
        File outFile = getOutFile();
        MediaFileUtils.uploadToQiniu(outFile);
        if (isShopPic) {
            shopPic = "http://appimages.example/" + outFile.getName();
            ImageLoader.loadCircleImage(ctx, iv_shop, outFile);
        } else {
            headPic = "http://appimages.example/" + outFile.getName();
            ImageLoader.loadCircleImage(ctx, iv_head, outFile);
        }
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    /**
     * Sends all fields to the server and, on a correct response, closes this screen.
     */
    @Event(R.id.tv_rightbtn)
    private void tosaveshop(View v) {
        WeishopSaveShopParams params = new WeishopSaveShopParams();
        params.id = shopId;
        params.share_pic = headPic;
        params.customer_name = tv_shopname.getText().toString();
        params.customer_addr = tv_shopaddress.getText().toString();
        params.customer_tel = tv_shopphone.getText().toString();
        params.freight = tv_shopcarry.getText().toString();
        params.order_freight = tv_shopfree.getText().toString();
        // A checked box sends 0 and an unchecked one sends 1, the inverse of how the loaded info
        // sets them in onCreate.
        params.order_pay = cb_shoppay2.isChecked() ? 0 : 1;
        params.order_charge = cb_shoppay1.isChecked() ? 0 : 1;
        params.shopbanner = shopPic;
        params.share_title = sharetitle;
        params.share_content = sharecontent;

        showWait();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    finish();
                    // Runs only after a correct save; what needAddGood holds comes from toThis's
                    // extra.
                    if (needAddGood) {
                        startActivity(new Intent(ctx, FdbOpenActivity.class));
                    }
                }
            }
        });

    }

    /**
     * isShopPic is set before the dialog opens, so takeSuccess updates the head picture.
     */
    @Event(R.id.ll_edit_head)
    private void edithead(View v) {
        isShopPic = false;
        dialog.show();
    }

    @Event(R.id.ll_edit_shopname)
    private void editname(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2001);
        intent.putExtra("content", tv_shopname.getText().toString());
        startActivityForResult(intent, 2001);
    }

    @Event(R.id.ll_edit_shopphone)
    private void editshopphone(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2002);
        intent.putExtra("content", tv_shopphone.getText().toString());
        startActivityForResult(intent, 2002);
    }

    @Event(R.id.ll_edit_shopaddress)
    private void editshopaddress(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2003);
        startActivityForResult(intent, 2003);
    }

    @Event(R.id.ll_edit_shopfree)
    private void editshopfree(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2014);
        intent.putExtra("content", tv_shopfree.getText().toString());
        startActivityForResult(intent, 2014);
    }

    @Event(R.id.ll_edit_sharecarry)
    private void editsharecarry(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2004);
        intent.putExtra("content", tv_shopcarry.getText().toString());
        startActivityForResult(intent, 2004);
    }

    @Event(R.id.ll_edit_sharetitle)
    private void editsharetitle(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2005);
        intent.putExtra("content", tv_sharetitle.getText().toString());
        startActivityForResult(intent, 2005);
    }

    @Event(R.id.ll_edit_sharecontent)
    private void editsharecontent(View v) {
        Intent intent = new Intent(ctx, FdbEditItemActivity.class);
        intent.putExtra("req", 2006);
        intent.putExtra("content", tv_sharecontent.getText().toString());
        startActivityForResult(intent, 2006);
    }

    @Event(R.id.ll_edit_shoppic)
    private void editPic(View v) {
        isShopPic = true;
        dialog.show();
    }

    /**
     * Starts this screen, passing needAddGood as an extra that onCreate reads with a default of
     * true.
     */
    public static void toThis(Context ctx, boolean needAddGood) {
        Intent i = new Intent(ctx, FdbEditActivity.class);
        i.putExtra("needAddGood", needAddGood);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("设置店铺信息");

        // Built here because edithead and editPic show it; calling either before onCreate would
        // hit null.
        dialog = new AlertDialog.Builder(this).setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            selectImage();
                        } else if (1 == which) {
                            selectCam();
                        }
                    }
                });

        needAddGood = getIntent().getBooleanExtra("needAddGood", true);

        // check1 and check2 start false, so both boxes begin unchecked until the info response
        // arrives. The listeners then keep these fields in step with the boxes.
        cb_shoppay1.setChecked(check1);
        cb_shoppay2.setChecked(check2);
        cb_shoppay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check1 = isChecked;
            }
        });
        cb_shoppay2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check2 = isChecked;
            }
        });


        // Loads the current shop info, with the wait indicator shown until onFinished.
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
                    shopId = resp.data.shopid;
                    sharetitle = resp.data.share_title;
                    sharecontent = resp.data.share_content;
                    cb_shoppay2.setChecked(resp.data.order_pay == 0);
                    cb_shoppay1.setChecked(resp.data.order_charge == 0);
                    headPic = resp.data.share_pic;
                    ImageLoader.loadCircleImage(ctx, iv_head, headPic, R.drawable.loading40, R.drawable.loading40);
                    shopPic = resp.data.shopbanner;
                    ImageLoader.loadUrlImage(ctx, iv_shop, shopPic);

                    // Each text field is overwritten only when the server's value is non-empty;
                    // otherwise it keeps its layout text.
                    if (!TextUtils.isEmpty(resp.data.customer_name))
                        tv_shopname.setText(resp.data.customer_name);
                    if (!TextUtils.isEmpty(resp.data.customer_tel))
                        tv_shopphone.setText(resp.data.customer_tel);
                    if (!TextUtils.isEmpty(resp.data.customer_addr))
                        tv_shopaddress.setText(resp.data.customer_addr);
                    if (!TextUtils.isEmpty(resp.data.freight))
                        tv_shopcarry.setText(resp.data.freight);
                    if (!TextUtils.isEmpty(resp.data.order_freight))
                        tv_shopfree.setText(resp.data.order_freight);
                    // The share fields test the values just stored in sharetitle and sharecontent.
                    if (!TextUtils.isEmpty(sharetitle))
                        tv_sharetitle.setText(resp.data.share_title);
                    if (!TextUtils.isEmpty(sharecontent))
                        tv_sharecontent.setText(resp.data.share_content);
                }
            }
        });
    }
}
