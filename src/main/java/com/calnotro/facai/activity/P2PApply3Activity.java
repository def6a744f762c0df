/*
 * Builds the hand-held ID photo step of an application: the user picks a gallery image or takes a
 * photo, which is compressed, previewed and then uploaded. Tapping the image opens a two-item
 * chooser, and each choice starts another activity with its own request code. onActivityResult
 * compresses the returned image into `file` and shows it in the preview. upload posts `file`; on a
 * correct response it either closes the screen (modify mode) or opens P2PApply4Activity with the
 * phone from the launching intent. The camera target path is saved in onSaveInstanceState and
 * restored in onCreate, so a result that arrives after the activity was recreated can still be
 * found.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PUploadHandImgParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply3)
public class P2PApply3Activity extends BaseActivity {

    /**
     * Read from the "needModify" extra. When true, the step header is hidden and a successful
     * upload closes this screen instead of advancing.
     */
    private boolean needModify;
    /**
     * Holds the compressed copy of the chosen photo; upload sends whatever this holds.
     */
    private File file;
    /**
     * Target file the camera writes to while it runs.
     */
    private File camFile;
    /**
     * Taken from the "phone" extra and handed to P2PApply4Activity after a successful upload.
     */
    private String phone;

    /**
     * Dialog items whose positions match addImage's checks: index 0 opens the gallery picker and
     * index 1 opens the camera.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};
    /**
     * Request codes that tell onActivityResult which kind of source the result came from.
     */
    private final int CHOOSE_IMG = 0x1;
    private final int CAM_IMG = 0x2;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;

    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;

    @ViewInject(R.id.iv_idcard)
    private ImageView iv_idcard;

    @ViewInject(R.id.ll_p2p_head)
    private LinearLayout ll_p2p_head;

    private void addImage() {
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            selectImage();
                        } else if (1 == which) {
                            selectCam();
                        }
                    }
                }).show();
    }

    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh path is made for each capture and stored before the camera starts.
        // onActivityResult then uses its existence to tell a written photo from a cancelled or
        // failed one.
        camFile = new File(MediaFileUtils.createNewFilePath());
        // With EXTRA_OUTPUT set, the camera writes the picture to this Uri instead of returning it
        // in the result intent, so the result is read from camFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(camFile));
        startActivityForResult(intent, CAM_IMG);
    }

    @Event(R.id.iv_idcard)
    private void selectIdcard(View view) {
        addImage();
    }

    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * Modify-mode entry. It sets no "phone" extra, so phone is null here, but in this mode a
     * successful upload finishes rather than advancing.
     */
    public static void toThis(Context ctx, boolean needModify) {
        Intent intent = new Intent(ctx, P2PApply3Activity.class);
        intent.putExtra("needModify", needModify);
        ctx.startActivity(intent);
    }

    @Event(R.id.btn_upload)
    private void upload(View view) {
        // Uploading needs a compressed file that still exists on disk. Otherwise a toast asks for
        // the photo and nothing is sent.
        if (file != null && file.exists()) {
            showWait();
            P2PUploadHandImgParams params = new P2PUploadHandImgParams(file);
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so the wait dialog is hidden
                    // in every case.
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                    // If the response is not correct, this screen takes no further step and stays
                    // open.
                    if (resp.isCorrect()) {
                        if (needModify) {
                            ToastUtils.showToast("上传成功");
                            finish();
                        } else {
                            P2PApply4Activity.toThis(ctx, phone);
                        }
                    }
                }
            });
        } else {
            ToastUtils.showToast("请上传手持身份证照片");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the current file and preview as they were.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case CHOOSE_IMG:
                    uri = data.getData();
                    // The picked image is compressed with 1000 by 1000 limits, as JPEG at quality
                    // 95, into a new path. The returned file replaces `file`, so upload sends the
                    // most recent pick.
                    file = ImageCompressUtils.compressImage(ctx, uri, 1000f, 1000f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    break;
                case CAM_IMG:
                    // If the camera wrote nothing to camFile, the toast and early return skip the
                    // preview and keep the earlier file.
                    if (camFile != null && camFile.exists()) {
                        uri = UriUtils.file2Uri(camFile);
                        file = ImageCompressUtils.compressImage(ctx, uri, 1000f, 1000f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    } else {
                        ToastUtils.showToast("请重新拍照");
                        return;
                    }
                    break;
            }
            // The preview shows whichever file the chosen branch just stored.
            ImageLoader.loadFileImage(ctx, iv_idcard, file);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the camera path lets onCreate restore it if the activity is recreated while the
        // camera runs, before onActivityResult needs it.
        if (camFile != null) {
            outState.putString("camFile", camFile.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("camFile") != null) {
            camFile = new File(savedInstanceState.getString("camFile"));
        }
        phone = getIntent().getStringExtra("phone");
        needModify = getIntent().getBooleanExtra("needModify", false);
        // Modify mode hides the step header. Otherwise the first two step boxes are ticked to show
        // progress.
        if (needModify) {
            ll_p2p_head.setVisibility(View.GONE);
        } else {
            cb_step1.setChecked(true);
            cb_step2.setChecked(true);
        }
        setHeadTitle("身份认证");
    }

    /**
     * Normal entry. It sets no "needModify" extra, so onCreate reads the default false and a
     * successful upload moves on to the next step.
     */
    public static void toThis(Context ctx, String phone) {
        Intent intent = new Intent(ctx, P2PApply3Activity.class);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }
}
