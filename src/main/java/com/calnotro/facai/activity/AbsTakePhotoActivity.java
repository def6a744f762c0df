/*
 * Gets an image file for subclasses from the photo picker, the legacy gallery intent or the
 * camera, optionally passing it through the system crop activity. Each entry point first stores
 * getCrop() in crop, and a non-null value sends the image through cutImg with outFile as the crop
 * target. Results return through the GetContent launcher or onActivityResult, and each completed
 * path ends in takeSuccess(), after which getOutFile() returns the image. selectCam and
 * selectImage check permissions through XXPermissions before starting.
 */
package com.calnotro.facai.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.UriUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.LogUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public abstract class AbsTakePhotoActivity extends BaseActivity {
    private static final String TAG = AbsTakePhotoActivity.class.getCanonicalName();
    /**
     * These request codes tell apart the three startActivityForResult flows in onActivityResult;
     * the picker launcher does not use them.
     */
    private final int CHOOSE_IMG = 9001;
    private final int CAM_IMG = 9002;
    private final int CUT_IMG = 9003;
    private CropOptions crop; // 不为null 就裁切
    private File tempFile; // 临时文件文件
    /**
     * When cropping, this is the crop target; otherwise it is the picked or captured file itself.
     */
    private File outFile; // 返回文件对象 ，一定要保证有文件对象
    public abstract void takeSuccess();
    public abstract CropOptions getCrop();

    /**
     * 从相册中选择
     */
    public void doSelectImageOld() {
        // Legacy gallery pick; the chosen URI arrives in onActivityResult under CHOOSE_IMG.
        crop = getCrop();
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(innerIntent, CHOOSE_IMG);
    }

    // Registers a photo picker activity launcher in single-select mode.
    private ActivityResultLauncher<String> pickMedia =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {
                    // The content URI is copied into a new local file so it can be cropped or
                    // returned as a File. If the copy fails, the exception message is shown and
                    // takeSuccess is not called.
                    tempFile = new File(MediaFileUtils.createNewFilePath());
                    LogUtils.log("PhotoPickerSelected URI: " + uri + " tempFile：" + tempFile.getAbsolutePath());
                    ContentResolver resolver = this.getApplicationContext().getContentResolver();

                    try (InputStream in = resolver.openInputStream(uri)) {
                        FileIOUtils.writeFileFromIS(tempFile, in);
                    } catch (Exception e) {
                        ToastUtils.showToast(e.getMessage());
                        return;
                    }

                    // With crop, the copy is the crop input and a fresh file is the crop output;
                    // without crop, the copy itself is returned.
                    if (crop != null) {
                        outFile = new File(MediaFileUtils.createNewFilePath());
                        cutImg(UriUtils.file2Uri(tempFile), ImageCompressUtils.fileToUri(outFile));
                    } else {
                        outFile = tempFile;
                        takeSuccess();
                    }
                }
            });

    /**
     * 新的拉起系统相册
     */
    public void doSelectImage() {
        crop = getCrop();
        pickMedia.launch("image/*");
    }

    /**
     * 拍照
     */
    private void doSelectCam() {
        crop = getCrop();
        // Both files are made up front. The camera writes into tempFile through EXTRA_OUTPUT, and
        // outFile becomes the crop target or is replaced by tempFile when there is no crop.
        tempFile = new File(MediaFileUtils.createNewFilePath()); // 临时文件
        outFile = new File(MediaFileUtils.createNewFilePath()); // 返回文件文件
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照输出文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageCompressUtils.fileToUri(tempFile));
        startActivityForResult(intent, CAM_IMG);
    }

    /**
     * 剪切掉图片
     */
    public void cutImg(Uri uri, Uri cropUri) {
        // Reads crop, which each caller checks for null first. With return-data false, the cropped
        // JPEG is written to cropUri instead of being returned in the Intent. The grant flags let
        // the crop activity read the source and write the target.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        // 裁剪框比例
        intent.putExtra("aspectX", crop.aspectX);
        intent.putExtra("aspectY", crop.aspectY);
        // 输出图片大小
        intent.putExtra("outputX", crop.outputX);
        intent.putExtra("outputY", crop.outputY);
        intent.putExtra("scale", true);//支持缩放
        intent.putExtra("return-data", false);//若为false则表示不返回数据,将其都裁切到save中
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//裁剪后输出图片的格式
        intent.putExtra("noFaceDetection", true);//不启用人脸检测
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CUT_IMG);
    }

    public void cutImgNEW(Uri uri, Uri cropUri) {
    }

    public File getOutFile() {
        return outFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so takeSuccess is not called for a cancelled pick, photo or
        // crop.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG: // 从相册返回
                    if (crop != null) {
                        outFile = new File(MediaFileUtils.createNewFilePath());
                        cutImg(data.getData(), ImageCompressUtils.fileToUri(outFile));
                    } else {
                        // Without crop, the picked URI is resolved to a File by UriUtils and
                        // returned as is.
                        outFile = UriUtils.uri2File(data.getData());
                        LogUtils.log(TAG + " uri=" + data.getData().toString() + " outFile=" + outFile.getAbsolutePath());
                        takeSuccess();
                    }
                    break;
                case CAM_IMG: // 照相得到图片
                    if (crop != null) {
                        // The camera wrote into tempFile; the outFile created in doSelectCam
                        // becomes the crop target.
                        cutImg(ImageCompressUtils.fileToUri(tempFile), ImageCompressUtils.fileToUri(outFile));
                    } else {
                        outFile = tempFile;
                        takeSuccess();
                    }
                    break;
                case CUT_IMG: // 裁切完毕
                    // outFile was set before cutImg was launched, so it already names the cropped
                    // image.
                    takeSuccess();
                    break;
            }
        }
    }

    // 开始拍照
    public void selectCam() {
        // Capture needs both camera and storage write permission, and the callback starts the
        // camera only when all of them were granted.
        if (XXPermissions.isGranted(this, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)) {
            doSelectCam();
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            if (allGranted) {
                                doSelectCam();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        }
                    });
        }
    }

    // 开始选择图片
    public void selectImage() {
        if (XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES)) {
            doSelectImage();
        } else {
            XXPermissions.with(this)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // Unlike selectCam, this starts the picker even when only part of the
                            // request was granted.
                            doSelectImage();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        }
                    });
        }
    }

    /**
     * The defaults give a 1:1, 640 by 640 crop, and cutImg copies these values directly into the
     * crop intent extras.
     */
    public static class CropOptions {
        public int aspectX = 1;
        public int aspectY = 1;
        public int outputX = 640;
        public int outputY = 640;
    }
}
