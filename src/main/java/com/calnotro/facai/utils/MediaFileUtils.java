/*
 * Saves remote images, bitmaps and downloaded videos into the shared DCIM folder, and builds
 * thumbnail URLs and upload requests. A bitmap is first written as a JPEG to a time-named file
 * under the app's external pictures directory, then copied into DCIM/<subPath> by copyFileToAlbum,
 * and the temporary file is deleted. Below API 29 a save first needs WRITE_EXTERNAL_STORAGE
 * through checkStoragePermission, whose callback runs the save; from 29 the callback runs at once
 * and the copy goes through MediaStore. Videos are downloaded with xUtils into the same pictures
 * directory and then copied the same way.
 */
package com.calnotro.facai.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.QiNiuUpFileParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description： 操作视频视频图片工具类
 */
public class MediaFileUtils {

    /**
     * Each URL loads asynchronously on its own, so saves happen in the order loads finish; a URL
     * that fails to load is skipped without notice, since only onResourceReady is overridden.
     */
    public static void loadAndSaveImages(Context context, List<String> urlList) {
        for (String url : urlList) {
            ImageLoader.loadBitmap(context, url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    //保存图片
                    saveBitmapAsJpeg(context, resource);
                }
            });
        }
    }

    /**
     * The success toast shows as soon as loading has started, before any image is actually saved.
     */
    public static void saveImagesWithPermission(Context context, List<String> urlList, String tipsWhenSuccess) {
        checkStoragePermission(context, () -> {
            loadAndSaveImages(context, urlList);
            if (!TextUtils.isEmpty(tipsWhenSuccess)) {
                ToastUtils.showToast(tipsWhenSuccess);
            }
        });
    }

    /**
     * Below API 29 a permission that is not yet granted triggers a request, which needs context to
     * be a BaseActivity for the cast; listener is called only from onGranted, so a denial never
     * reaches it. From API 29 the listener runs synchronously.
     */
    public static void checkStoragePermission(Context context, PermissionGrantedListener listener) {
        if (Build.VERSION.SDK_INT < 29) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (XXPermissions.isGranted(context, permission)) {
                listener.hasPermission();
            } else {
                XXPermissions.with((BaseActivity) context).permission(permission).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        listener.hasPermission();
                    }
                });
            }
        } else {
            listener.hasPermission();
        }
    }

    /**
     * The file name is everything after the last '/', so a query string stays in the name:
     * ".../a.mp4?x=1" is saved as "a.mp4?x=1". Auto-rename is off, so the path stays exactly as
     * built.
     */
    public static RequestParams buildDownloadParams(String url) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(MediaFileUtils.getSaveDir() + url.substring(url.lastIndexOf("/") + 1));
        params.setAutoRename(false);
        return params;
    }

    public static void saveBitmapWithPermission(Context context, Bitmap bitmap, String tipsWhenSuccess) {
        checkStoragePermission(context, () -> {
            saveBitmapAsJpeg(context, bitmap);
            if (!TextUtils.isEmpty(tipsWhenSuccess)) {
                ToastUtils.showToast(tipsWhenSuccess);
            }
        });
    }

    /**
     * Compresses at JPEG quality 90 into a temporary file, copies it to the album under the app
     * name, then deletes the temporary file in every case; returns the album copy, or null if
     * compressing or copying fails.
     */
    public static File saveBitmapAsJpeg(Context context, Bitmap bitmap) {
        File jpeg = new File(createNewFilePath());
        File saved = ImageUtils.save(bitmap, jpeg, Bitmap.CompressFormat.JPEG, 90) ? copyFileToAlbum(jpeg, com.blankj.utilcode.util.AppUtils.getAppName()) : null;
        jpeg.delete();
        return saved;
    }

    /**
     * 复制文件到相册
     */
    public static File copyFileToAlbum(File src, String subPath) {
        // An empty subPath falls back to the package name, so files always go into a subfolder of
        // DCIM.
        if (TextUtils.isEmpty(subPath)) {
            subPath = Utils.getApp().getPackageName();
        }
        String displayName = src.getName();
        // Below API 29 the file is copied straight into the public DCIM path and a media scan is
        // requested for the copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //小于29版本使用旧方法拷贝文件
            String externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            File dest = new File(externalPath, subPath + "/" + displayName);
            FileUtils.copy(src, dest);
            FileUtils.notifySystemToScan(dest);
            return dest;
        }
        // An unknown extension gives a null MIME type, which sends the entry to the video
        // collection below.
        String mineType = getMimeType(src.getAbsolutePath());

        // Images go into the image collection, everything else into the video collection.
        String volume = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? MediaStore.VOLUME_EXTERNAL : MediaStore.VOLUME_INTERNAL;
        Uri insertUri = mineType != null && mineType.startsWith("image/") ? MediaStore.Images.Media.getContentUri(volume)
                        : MediaStore.Video.Media.getContentUri(volume);

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, mineType);
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + subPath);
        // IS_PENDING 1 hides the new entry from other apps while its bytes are written; it is set
        // back to 0 only after the whole copy succeeds.
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
        Uri uri = Utils.getApp().getContentResolver().
                insert(insertUri, contentValues);
        if (uri == null) {
            return null;
        }
        OutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        try {
            outputStream = Utils.getApp().getContentResolver().openOutputStream(uri);
            fileInputStream = new FileInputStream(src);
            // Copies in 512 KiB chunks.
            byte[] buf = new byte[1024 * 512];
            int len;
            while ((len = fileInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            // Clearing first makes the update change only IS_PENDING and leave the name, type and
            // path as inserted.
            contentValues.clear();
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
            Utils.getApp().getContentResolver().update(uri, contentValues, null, null);

            // Turns the content Uri back into a File through UriUtils.
            return UriUtils.uri2File(uri);
        } catch (Exception e) {
            //删除已经插入的失败文件
            Utils.getApp().getContentResolver().delete(uri, null, null);
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded or failed; errors on close are
            // only logged.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Files that do not exist and directories are ignored; the upload runs asynchronously and
     * errors are only logged under a fixed tag.
     */
    public static void uploadToQiniu(File file) {
        if (file.exists() && file.isFile()) {
            QiNiuUpFileParams upFileParams = new QiNiuUpFileParams(file);
            x.http().post(upFileParams, new EmptyCallback() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("qiniu", ex.getMessage());
                }
            });
        }
    }

    /**
     * Joins the processing parameter with '&' if the URL already has a query, else with '?':
     * "a.jpg" gives "a.jpg?imageView2/1/w/200/h/200".
     */
    public static String buildSmallThumbnailUrl(String url) {
        StringBuilder thumnailUrlStr = new StringBuilder(url);
        if (url.contains("?")) {
            thumnailUrlStr.append("&");
        } else {
            thumnailUrlStr.append("?");
        }
        thumnailUrlStr.append("imageView2/1/w/200/h/200");
        return thumnailUrlStr.toString();
    }

    /**
     * Same as buildSmallThumbnailUrl, but with a 400 by 300 size.
     */
    public static String buildThumbnailUrl(String url) {
        StringBuilder thumnailUrlStr = new StringBuilder(url);
        if (url.contains("?")) {
            thumnailUrlStr.append("&");
        } else {
            thumnailUrlStr.append("?");
        }
        thumnailUrlStr.append("imageView2/1/w/400/h/300");
        return thumnailUrlStr.toString();
    }

    /**
     * An unknown extension gives null; both the URL and the resulting type are logged.
     */
    public static String getMimeType(String url) {//获取文件的MIME类型
        String type = null;
        String end = MimeTypeMap.getFileExtensionFromUrl(url);
        if (end != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        }
        LogUtils.log(url);
        LogUtils.log(type);
        return type;
    }

    /**
     * Ignores empty URLs and any not starting with "http" (https passes too); on success the file
     * is copied to the album and the downloaded copy in the pictures directory is kept.
     */
    public static void downloadVideo(Context context, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.startsWith("http")) {
            return;
        }
        RequestParams params = MediaFileUtils.buildDownloadParams(videoUrl);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                copyFileToAlbum(result, com.blankj.utilcode.util.AppUtils.getAppName());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("下载视频发生错误");
                LogUtils.log(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Ends with a separator so that file names can be appended directly.
     */
    public static String getSaveDir() {
        return com.blankj.utilcode.util.PathUtils.getExternalAppPicturesPath() + File.separator;
    }

    /**
     * Takes the parent directory back out of the full path and creates it if missing; the path is
     * returned even if mkdirs fails.
     */
    public static String createNewFilePath() {
        String newFileSavePath = getSaveDir() + generateFileName();
        String dirPath = newFileSavePath.substring(0, newFileSavePath.lastIndexOf(File.separator));
        File file = new File(dirPath);
        if (!file.exists()) {//判断文件夹是否存在
            file.mkdirs();//如果不存在则创建文件夹。
        }
        return newFileSavePath;
    }

    /**
     * Seconds since the epoch, "_", and a five-digit random number, such as
     * "1700000000_12345.jpg"; two names made in the same second clash only if their random parts
     * match.
     */
    public static String generateFileName() {
        return (System.currentTimeMillis() / 1000) + "_" + randomSuffix() + ".jpg";
    }

    /**
     * nextInt(89999) yields 0 to 89998, so the result ranges from 10000 to 99998.
     */
    public static int randomSuffix() {
        return new Random().nextInt(89999) + 10000;//生成五位随机数字
    }

    /**
     * Callback run once storage writing is allowed.
     */
    public interface PermissionGrantedListener {
        void hasPermission();
    }
}
