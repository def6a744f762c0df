/*
 * Collects supplementary details: whether the applicant has a car, the plate, whether they have a
 * licence, a company code, and an optional business-licence photo. The photo comes from the
 * gallery or the camera; onActivityResult compresses it into a new file and keeps it in file for
 * commit to send. camFile, the camera's output path, is saved in onSaveInstanceState and restored
 * in onCreate so a camera result still finds the image after the activity is recreated. commit
 * needs the agreement box checked; it fires a GET with P2PRegParams whose body is ignored, then
 * posts the details. On a correct response a full-screen popup appears, and tapping it opens the
 * final step.
 */
package com.calnotro.facai.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PExtraParams;
import com.calnotro.facai.http.P2PRegParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.ToastUtils;

import config.ApiConfig;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 补充信息
 */
@ContentView(R.layout.activity_p2p_apply7)
public class P2PApply7Activity extends BaseActivity {

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;
    @ViewInject(R.id.cb_xieyi)
    private CheckBox cb_xieyi;

    @ViewInject(R.id.tv_hascar)
    private TextView tv_hascar;
    @ViewInject(R.id.et_carno)
    private EditText et_carno;
    @ViewInject(R.id.tv_licence)
    private TextView tv_licence;
    @ViewInject(R.id.et_companycode)
    private EditText et_companycode;

    @ViewInject(R.id.iv_company)
    private ImageView iv_company;

    @ViewInject(R.id.tv_company)
    private TextView tv_company;

    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;

    /**
     * Index 0 opens the gallery and 1 the camera, matching the branches in addImage.
     */
    public static final String[] PHOTO = new String[]{"手机相册", "照相机"};

    /**
     * The chosen index is sent as the value: 0 for "否", 1 for "是".
     */
    public static final String[] HAS = new String[]{"否", "是"};
    /**
     * Both are -1 until the user picks in the matching dialog, and commit sends whatever value
     * they hold.
     */
    private int hascar = -1;
    private int licence = -1;

    /**
     * Colour for the clickable agreement names built in onCreate.
     */
    private int blue = Color.parseColor("#007aff");

    private File file;

    /**
     * Path the camera app is told to write to. It is set before the camera starts and read when
     * the CAM_IMG result arrives, which may come after the activity has been recreated.
     */
    private File camFile;

    @Event(R.id.tv_commit)
    private void commit(View v) {
        // The agreement checkbox is the only check made before anything is sent.
        if (!cb_xieyi.isChecked()) {
            ToastUtils.showToast("请先阅读并签署“信用咨询与管理服务条款”、“e签宝注册协议”、“e签宝隐私声明”后再提交");
            return;
        }

        // This GET runs independently of the POST below, and its response is not read.
        RequestParams params1 = new P2PRegParams();
        x.http().get(params1, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {

            }
        });

        String carNo = et_carno.getText().toString();
        String companyCode = et_companycode.getText().toString();
        // file stays null until a gallery image is picked or a camera shot is taken. It holds
        // whatever path was set last.
        P2PExtraParams params = new P2PExtraParams(hascar, carNo, licence, companyCode, file);

        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                // Only a correct response shows the popup; otherwise this screen stays as it is.
                if (resp.isCorrect()) {
                    showDialog();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Shows a full-screen popup anchored at the bottom. Tapping its content view closes it and
     * opens P2PApply8Activity. Closing it any other way, such as with the back key, leaves the
     * user on this screen.
     */
    private void showDialog() {
        View popView = View.inflate(ctx, R.layout.popwindow_9_money, null);
        final PopupWindow popwindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // A transparent background drawable is set; on older Android versions PopupWindow needs a
        // background for outside-touch and back-key dismissal to work.
        popwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popwindow.setAnimationStyle(R.style.Animation_background);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                startActivity(new Intent(ctx, P2PApply8Activity.class));
            }
        });
        popwindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.tv_hascar)
    private void setHasCar(View v) {
        new AlertDialog.Builder(ctx)
                .setTitle("是否有车")
                .setSingleChoiceItems(HAS, hascar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hascar = which;
                        tv_hascar.setText(HAS[hascar]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.tv_licence)
    private void setLicence(View v) {

        new AlertDialog.Builder(ctx)
                .setTitle("是否有驾照")
                .setSingleChoiceItems(HAS, licence, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        licence = which;
                        tv_licence.setText(HAS[licence]);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int CHOOSE_IMG = 1;//选择图库的编号
    private final int CAM_IMG = 2;//照相机的编码


    private void addImage() {
        new AlertDialog.Builder(this).setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            selectImage();
                        } else if (1 == which) {
                            selectCam();
                        }
                    }
                })
                .show();
    }

    /**
     * 图库选择
     */
    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * 调用照相机
     */
    private void selectCam() {
        // camFile is assigned before the camera launches, so onActivityResult and
        // onSaveInstanceState can both see the path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建相机拍摄图片存储的地址
        camFile = new File(MediaFileUtils.createNewFilePath());
        Uri camUri = UriUtils.file2Uri(camFile);
        //说明存储的地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
        startActivityForResult(intent, CAM_IMG);
    }



    @Event(R.id.iv_company)
    private void selectCompany(View v) {
        addImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving file and the label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG:
                    // The gallery returns the picked image's Uri in data. The camera branch uses
                    // camFile instead, because with EXTRA_OUTPUT the photo is written to that
                    // path.
                    Uri uri = data.getData();
                    // Scales the image within a 900 by 900 bound, saves it as JPEG at quality 95
                    // to a new path, and the returned File replaces the previous file.
                    file = ImageCompressUtils.compressImage(ctx, uri, 900.0F, 900.0F,
                            Bitmap.CompressFormat.JPEG,
                            95,
                            MediaFileUtils.createNewFilePath());
                    break;
                case CAM_IMG:

                    file = ImageCompressUtils.compressImage(ctx, UriUtils.file2Uri(camFile), 900.0F, 900.0F,
                            Bitmap.CompressFormat.JPEG,
                            95,
                            MediaFileUtils.createNewFilePath());
                    break;
            }

            // Previews whichever image was just compressed and changes the label to the success
            // text.
            ImageLoader.loadFileImage(ctx, iv_company, file);
            tv_company.setText("成功上传营业执照照片");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved once a camera shot has been started; otherwise the key is absent and onCreate
        // skips the restore.
        if (camFile != null) {
            outState.putString("camFile", camFile.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path so a CAM_IMG result that arrives after recreation can
        // still compress the photo.
        if (savedInstanceState != null && savedInstanceState.getString("camFile") != null) {
            camFile = new File(savedInstanceState.getString("camFile"));
        }

        setHeadTitle("基本信息");

        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);

        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());

        // Builds the agreement sentence with three clickable names, each opening WebViewActivity
        // on its own agreement URL; only the first passes a title. updateDrawState draws them blue
        // with no underline.
        tv_xieyi.setText(new SpanUtils()
                .append("请先阅读并签署“")
                .append("信用咨询与管理服务条款").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.toThis(ctx, "授权协议", ApiConfig.AgreementUrls.getAuthUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);
                        ds.setUnderlineText(false);
                    }
                })
                .append("”、“")
                .append("e签宝注册协议").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.toThis(ctx, "", ApiConfig.AgreementUrls.getEsignRegisterUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);
                        ds.setUnderlineText(false);
                    }
                })
                .append("”、“")
                .append("e签宝隐私声明").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.toThis(ctx, "", ApiConfig.AgreementUrls.getEsignPrivacyUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);
                        ds.setUnderlineText(false);
                    }
                })
                .append("”后再提交")
                .create());
    }
}
