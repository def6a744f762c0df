/*
 * Collects one certification photo and uploads it: a spouse ID photo when the "marry" extra is
 * true, otherwise a business licence photo, whose section alone is shown. Tapping either image
 * sets isFront and opens a gallery-or-camera chooser. onActivityResult compresses the chosen image
 * into a new file, shows it, and stores it as frontFile or backFile. isFront and the pending file
 * path are saved in onSaveInstanceState and restored in onCreate, so a result that arrives after
 * the activity is recreated still reaches the right slot.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PModifyParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 身份认证资料修改
 */
@ContentView(R.layout.activity_p2pmodify)
public class P2PModifyActivity extends BaseActivity {

    @ViewInject(R.id.tv_company)
    private TextView tv_company;
    @ViewInject(R.id.tv_front)
    private TextView tv_front;

    @ViewInject(R.id.iv_company)
    private ImageView iv_company;
    @ViewInject(R.id.iv_front)
    private ImageView iv_front;

    @ViewInject(R.id.ll_p2p_marry)
    private LinearLayout ll_marry;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;
    /**
     * True requires the spouse ID photo (frontFile); false requires the licence photo (backFile)
     * and hides the spouse section.
     */
    private boolean marry;
    /**
     * Set before the chooser opens so that onActivityResult knows which slot the returned image
     * fills.
     */
    private boolean isFront;

    public static final String[] PHOTO = {"手机相册", "照相机"};
    /**
     * Holds the camera's target file while a capture is pending, then the compressed result of
     * either source.
     */
    private File file;
    private File backFile;
    private File frontFile;

    @Event(value = R.id.iv_front)
    private void selectFront(View view) {
        isFront = true;
        addImage();
    }

    @Event(value = R.id.iv_company)
    private void selectBack(View view) {
        isFront = false;
        addImage();
    }

    private void addImage() {
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //选择的是第一项
                        if (which == 0) {
                            selectImage();
                        }
                        //选择的是第二项
                        else if (1 == which) {
                            selectCam();
                        }
                    }
                }).show();
    }

    private void selectImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOOSE_IMG);
    }

    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The captured image is read back from this path in onActivityResult, not from the result
        // intent, so file must still hold it when the result arrives.
        file = new File(MediaFileUtils.createNewFilePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
        startActivityForResult(intent, CAM_IMG);
    }

    @Event(value = R.id.tv_upload)
    private void upload(View view) {

        // Only the photo required for the current mode is checked; the other may still be null
        // when passed to the params.
        if (marry) {
            if (frontFile == null || !frontFile.exists()) {
                ToastUtils.showToast("请上传配偶身份证照片");
                return;
            }
        } else {
            if (backFile == null || !backFile.exists()) {
                ToastUtils.showToast("请上传营业执照照片");
                return;
            }
        }

        P2PModifyParams params = new P2PModifyParams(frontFile, backFile);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                // The activity closes only on a correct response; otherwise it stays open with
                // both photos kept for another try.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("上传成功");
                    finish();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });

    }

    public static void toThis(Context ctx, boolean marry) {
        Intent intent = new Intent(ctx, P2PModifyActivity.class);
        intent.putExtra("marry", marry);
        ctx.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves file, frontFile and backFile as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG:
                    // The picked image's URI is compressed into a new file at a fresh path,
                    // passing 1000, 1000, JPEG and quality 95.
                    file = ImageCompressUtils.compressImage(ctx, data.getData(), 1000, 1000,
                            Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    break;
                case CAM_IMG:
                    // The camera output in file is compressed into a second file, and file is
                    // replaced by that result.
                    file = ImageCompressUtils.compressImage(ctx, UriUtils.file2Uri(file), 1000, 1000,
                            Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    break;
            }
            if (isFront) {
                frontFile = file;
                ImageLoader.loadFileImage(ctx, iv_front, frontFile);
                tv_front.setText("成功上传您配偶身份证正面照片");
            } else {
                backFile = file;
                ImageLoader.loadFileImage(ctx, iv_company, backFile);
                tv_company.setText("成功上传营业执照照片");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // frontFile and backFile are not saved here; only the pending slot and file path are.
        outState.putBoolean("isFront", isFront);
        if (file != null) {
            outState.putString("file", file.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending slot and camera path before the "marry" extra is read.
        if (savedInstanceState != null) {
            isFront = savedInstanceState.getBoolean("isFront");
            String path = savedInstanceState.getString("file");
            if (path != null) {
                file = new File(path);
            }
        }

        setHeadTitle("身份认证");
        marry = getIntent().getBooleanExtra("marry", false);
        if (!marry) {
            ll_marry.setVisibility(View.GONE);
        }
    }
}
