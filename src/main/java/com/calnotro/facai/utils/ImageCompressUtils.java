package com.calnotro.facai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.calnotro.facai.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class ImageCompressUtils {

    /**
     * Decodes the image, scales it to fit maxWidth x maxHeight and writes it to outPath; null when
     * it cannot be read or written.
     */
    public static File compressImage(Context context, Uri uri, float maxWidth, float maxHeight,
                                     Bitmap.CompressFormat format, int quality, String outPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;
            float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            File out = new File(outPath);
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(format, quality, os);
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /** Upload copy of a taken photo (at most 1280 px, JPEG 80); null on failure. */
    public static File compress(File file) {
        return compressImage(App.getContext(), Uri.fromFile(file), 1280f, 1280f, Bitmap.CompressFormat.JPEG, 80, MediaFileUtils.createNewFilePath());
    }

    /** A file:// Uri, as camera and crop outputs take. */
    public static Uri fileToUri(File file) {
        return Uri.fromFile(file);
    }

    /** The file's bytes in Base64 (no line breaks); null when unreadable. */
    public static String encodeImage(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
