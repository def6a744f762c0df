/*
 * Collects a name, an ID number and photos of both sides of an ID card, uploads them, then opens
 * P2PApply3Activity with the phone number from the previous step. Tapping either card image sets
 * isFront and opens a chooser for the gallery or the camera. onActivityResult compresses the
 * chosen or captured image into a new file and assigns it to frontFile or backFile according to
 * isFront. The camera target file and isFront are saved across recreation, because the camera
 * result may arrive in a new instance.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PUploadIdcardParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 身份认证
 */
@ContentView(R.layout.aty_p2pshop_apply2)
public class P2PApply2Activity extends BaseActivity {

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;

    @ViewInject(R.id.iv_front)
    private ImageView iv_front;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_front)
    private TextView tv_front;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_idcardnum)
    private EditText et_idcardnum;

    /**
     * Latest image file: the camera target before capture, then the compressed copy after a result
     * arrives.
     */
    private File file;
    private File frontFile;
    private File backFile;
    /**
     * Which side the pending pick or capture belongs to. It is set before the chooser opens and
     * read when the result arrives.
     */
    private boolean isFront;
    private String phone;

    public static void toThis(Context ctx, String phone) {
        Intent it = new Intent(ctx, P2PApply2Activity.class);
        it.putExtra("phone", phone);
        ctx.startActivity(it);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFront", isFront);
        if (file != null) {
            outState.putString("file", file.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no saved state, which leaves isFront false and file null.
        if (savedInstanceState != null) {
            isFront = savedInstanceState.getBoolean("isFront");
            String path = savedInstanceState.getString("file");
            if (path != null) {
                file = new File(path);
            }
        }

        phone = getIntent().getStringExtra("phone");

        setHeadTitle("身份认证");
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
    }

    @Event(R.id.iv_front)
    private void selectFront(View v) {

        isFront = true;
        addImage();
    }

    @Event(R.id.iv_back)
    private void selectBack(View v) {

        isFront = false;
        addImage();
    }

    @Event(R.id.btnSubmit)
    private void upload(View v) {

        String nam = et_name.getText().toString();
        String num = et_idcardnum.getText().toString();

        // The checks run in order and stop at the first failure: an empty name, then an ID number
        // that passes neither isIdCard18 nor isIdCard15, then a missing front file, then a missing
        // back file.
        if (TextUtils.isEmpty(nam)) {

            ToastUtils.showToast("姓名不能为空");
        } else if (PhoneUtils.isIdCard18(num) || PhoneUtils.isIdCard15(num)) {

            // exists() also rejects a file that was recorded earlier but has been deleted since.
            if (frontFile == null || !frontFile.exists()) {
                ToastUtils.showToast("请上传身份证正面照片");
            } else if (backFile == null || !backFile.exists()) {
                ToastUtils.showToast("请上传身份证反面照片");
            } else {

                P2PUploadIdcardParams params = new P2PUploadIdcardParams(nam, num, frontFile, backFile);

                showWait();

                x.http().post(params, new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {

                        // Only a correct response moves on; otherwise the user stays here with the
                        // chosen photos.
                        if (JsonUtils.fromJson(result, CommonResp.class).isCorrect()) {

                            P2PApply3Activity.toThis(ctx, phone);
                        }
                    }
                });
            }
        } else {

            ToastUtils.showToast("身份证号不正确");
        }
    }

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;

    /**
     * Chooser labels: index 0 maps to the gallery and index 1 to the camera in addImage.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};

    private void addImage() {

        new AlertDialog.Builder(this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    selectImage();
                } else if (1 == which) {

                    selectCam();
                }
            }
        }).show();
    }

    private void selectImage() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    private void selectCam() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh path for each capture. The camera app writes the full image to it through
        // EXTRA_OUTPUT, which is why onActivityResult reads the file instead of data.
        file = new File(MediaFileUtils.createNewFilePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
        startActivityForResult(intent, CAM_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, so any earlier front or back file stays in
        // place.
        if (resultCode == RESULT_OK) {

            // 拍照
            if (requestCode == CAM_IMG) {

                // The camera may report success without writing the file, so the file's existence
                // is checked before compressing.
                if (file == null || !file.exists()) {
                    
                    ToastUtils.showToast("请重新拍照");
                    return;
                }

                // Compresses into yet another new path, passing 900.0f by 900.0f bounds, JPEG
                // format and 95, and the result replaces file.
                file = ImageCompressUtils.compressImage(ctx, UriUtils.file2Uri(file), 900.0f, 900.0f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
            } else if (requestCode == CHOOSE_IMG) {

                // A gallery result arrives as a content URI in data and is compressed with the
                // same settings.
                file = ImageCompressUtils.compressImage(ctx, data.getData(), 900.0f, 900.0f, Bitmap.CompressFormat.JPEG, 95,
                        MediaFileUtils.createNewFilePath());
            }

            // isFront was set by selectFront or selectBack before the chooser opened, so the image
            // lands on the side the user tapped.
            if (isFront) {

                frontFile = file;
                ImageLoader.loadFileImage(ctx, iv_front, file);
                tv_front.setText("成功上传您身份证正面照片");
            } else {

                backFile = file;
                ImageLoader.loadFileImage(ctx, iv_back, file);
                tv_back.setText("成功上传您身份证反面照片");
            }
        }
    }
}
