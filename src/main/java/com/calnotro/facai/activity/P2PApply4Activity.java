/*
 * Collects the applicant's marital status, store name, number of children and living situation,
 * plus a spouse ID photo when the status is married or remarried. Each of the three choice dialogs
 * stores the picked index (-1 means none) and shows its label; the marital dialog also shows or
 * hides the spouse section. commit uploads the spouse photo first when that section applies and
 * calls toNext only on a correct response; otherwise it calls toNext straight away. toNext checks
 * the fields, packs them into a P2PBasicInfo with the phone, and opens P2PApply5Activity. Photo
 * picking works as in the previous step (gallery or camera, compress, preview), but with 900-pixel
 * limits.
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.P2PBasicInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCoupleParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply4)
public class P2PApply4Activity extends BaseActivity {

    private String phone;
    /**
     * An index into MARRY, or -1 until chosen. The same -1 passed to setSingleChoiceItems shows
     * the dialog with nothing preselected.
     */
    private int marry = -1;

    /**
     * The compressed spouse photo.
     */
    private File file;

    /**
     * Camera target while the camera runs.
     */
    private File camFile;

    /**
     * Option lists whose positions are the values toNext stores, so reordering an array changes
     * what each stored index means downstream.
     */
    public static final String[] MARRY = new String[]{"未婚", "已婚", "离婚", "其他", "再婚"};
    public static final String[] CHILD = new String[]{"没有", "一个孩子", "两个孩子", "三个孩子", "三个及以上"};
    public static final String[] LIVE = new String[]{"自购无贷", "自购有贷", "租用", "按揭住房", "自有住房（宅基地）", "父母同住", "公司宿舍", "其他"};

    /**
     * Like marry, these hold indices into CHILD and LIVE and start at -1 for "not chosen".
     */
    private int child = -1;
    private int live = -1;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;

    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;

    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;

    @ViewInject(R.id.tv_marry)
    private TextView tv_marry;

    @ViewInject(R.id.et_storename)
    private EditText et_storename;

    @ViewInject(R.id.tv_child)
    private TextView tv_child;

    @ViewInject(R.id.tv_live)
    private TextView tv_live;

    @ViewInject(R.id.ll_marry)
    private LinearLayout ll_marry;

    @ViewInject(R.id.iv_front)
    private ImageView iv_front;

    @ViewInject(R.id.tv_front)
    private TextView tv_front;

    @Event(R.id.btn_commit)
    private void commit(View view) {
        // married (1) or remarried (4): the spouse's ID photo is uploaded first
        if (marry == 1 || marry == 4){
            // A married or remarried applicant must have a compressed spouse photo on disk before
            // anything is sent.
            if (file == null || !file.exists()) {
                ToastUtils.showToast("请上传您配偶身份证正面照片");
                return;
            }
            P2PCoupleParams params = new P2PCoupleParams(file);
            showWait();
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    // Hides the wait dialog whether the upload succeeded, failed or was cancelled.
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                    if (resp.isCorrect()) {
                        // Only a correct upload response leads to toNext, which can still stop on
                        // a missing field.
                        toNext();
                    }
                }
            });
            // Returning here keeps toNext from running before the upload response arrives.
            return;
        }
        // Other marital statuses skip the photo upload entirely.
        toNext();
    }

    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh camera target is stored before launching, so onActivityResult can check whether
        // the camera wrote it.
        camFile = new File(MediaFileUtils.createNewFilePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(camFile));
        startActivityForResult(intent, CAM_IMG);
    }

    @Event(R.id.iv_front)
    private void selectIdcard(View view) {
        addImage();
    }

    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    @Event(R.id.tv_child)
    private void setChild(View view) {
        new AlertDialog.Builder(ctx).setTitle("子女个数")
                .setSingleChoiceItems(CHILD, child, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        child = which;
                        tv_child.setText(CHILD[child]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.tv_live)
    private void setLive(View view) {
        new AlertDialog.Builder(ctx).setTitle("居住状况")
                .setSingleChoiceItems(LIVE, live, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        live = which;
                        tv_live.setText(LIVE[live]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.tv_marry)
    private void setMarry(View view) {
        new AlertDialog.Builder(ctx).setTitle("婚姻状况")
                .setSingleChoiceItems(MARRY, marry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        marry = which;
                        tv_marry.setText(MARRY[marry]);
                        dialog.dismiss();
                        // The spouse section is shown for indices 1 and 4, the same pair commit
                        // checks. Changing to another status hides it, and commit then ignores any
                        // picked photo.
                        ll_marry.setVisibility(marry == 1 || marry == 4 ? View.VISIBLE : View.GONE);
                    }
                }).show();
    }

    /**
     * Checks run in a fixed order, and the first missing value shows its toast and stops. Example:
     * marry = 1, store name filled, child = -1 gives the child-count toast, even if live is also
     * unset.
     */
    private void toNext() {
        P2PBasicInfo info = new P2PBasicInfo();
        info.cust_tel = phone;
        if (marry == -1) {
            ToastUtils.showToast("请选择婚姻状况");
            return;
        } else if (TextUtils.isEmpty(et_storename.getText().toString())) {
            ToastUtils.showToast("请填写店铺名称");
            return;
        } else if (child == -1) {
            ToastUtils.showToast("请选择子女个数");
            return;
        } else if (live == -1) {
            ToastUtils.showToast("请选择居住状况");
            return;
        } else {
            info.marry_state = marry;
            info.busn_name = et_storename.getText().toString();
            info.children_number = child;
            info.resident_type = live;
        }
        // The filled info is handed on through the intent. Nothing from this step is posted here
        // apart from the spouse photo in commit.
        P2PApply5Activity.toThis(ctx, info);
    }

    public static void toThis(Context ctx, String phone) {
        Intent intent = new Intent(ctx, P2PApply4Activity.class);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }

    /**
     * Request codes for the gallery and camera results, in the same form as in the hand-held photo
     * step.
     */
    private final int CHOOSE_IMG = 0x1;
    private final int CAM_IMG = 0x2;

    public static final String[] PHOTO = {"手机相册", "照相机"};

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG:
                    Uri uri1 = data.getData();
                    // Spouse photos are compressed with 900 by 900 limits, smaller than the 1000
                    // used for the hand-held photo.
                    file = ImageCompressUtils.compressImage(ctx, uri1, 900f, 900f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    break;
                case CAM_IMG:
                    if (camFile != null && camFile.exists()) {
                        Uri uri2 = UriUtils.file2Uri(camFile);
                        file = ImageCompressUtils.compressImage(ctx, uri2, 900f, 900f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createNewFilePath());
                    } else {
                        // The camera left no file, so the preview and label keep their earlier
                        // state.
                        ToastUtils.showToast("请重新拍照");
                        return;
                    }
                    break;
            }

            ImageLoader.loadFileImage(ctx, iv_front, file);
            // This plain-text label replaces the red-highlighted text built in onCreate.
            tv_front.setText("成功上传您配偶身份证正面照片");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        setHeadTitle("基本信息");
        // marry is still -1 at this point, so the spouse section starts hidden.
        ll_marry.setVisibility(marry == 1 ? View.VISIBLE : View.GONE);
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);

        // Colours a character range of the layout's label text red with SpanUtils2. The range is
        // applied once here and is lost when onActivityResult sets new text.
        SpannableStringBuilder style = new SpannableStringBuilder(tv_front.getText().toString());
        SpanUtils2.setForegroundColor(style, ctx.getResources().getColor(R.color.Red), 6, 9);
        tv_front.setText(style);
    }
}
