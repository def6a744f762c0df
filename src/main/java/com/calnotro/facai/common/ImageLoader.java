/*
 * Static helpers that load images into ImageViews or a bitmap target through Glide. They differ in
 * source (file or URL), placeholder and error drawables, and optional shaping. Shaping goes
 * through two BitmapTransformation subclasses. CircleCropTransform centres a square crop and draws
 * it as a circle; RoundedCornersTransform draws a rounded rectangle and can square off the top or
 * bottom pair of corners. Each defines equals, hashCode and a disk cache key so Glide can reuse
 * cached results. ImageOptionsHolder holds matching xUtils options, using the same loading and
 * failure drawables as the two default-placeholder loaders.
 */
package com.calnotro.facai.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calnotro.facai.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.bumptech.glide.request.target.SimpleTarget;

import org.xutils.image.ImageOptions;

import com.bumptech.glide.util.Util;

/**
 * 统一管理Glide图片加载
 */
public class ImageLoader {

    /**
     * 加载文件类型图片
     */
    public static void loadFileImage(Context context, ImageView imageView, File file) {
        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        Glide.with(context)
                .load(file)
                .fitCenter()
                .into(imageView);
    }

    /**
     * 加载URL图片
     */
    public static void loadUrlImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .fitCenter()
                .into(imageView);
    }

    /**
     * 加载图片（带自定义占位图）
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url,
                                                int placeholderRes, int errorRes) {
        // The placeholder shows while loading and the error drawable replaces it if the load
        // fails.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .fitCenter()
                .into(imageView);
    }

    /**
     * 加载图片（使用项目默认占位图和错误图）
     */
    public static void loadImageWithDefaults(Context context, ImageView imageView, String url) {
        // Pairs image_holder_2 while loading with image_holder_1 on failure, the same pair as
        // defaultImageOptions.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.image_holder_2)
                .error(R.drawable.image_holder_1)
                .fitCenter()
                .into(imageView);
    }

    /**
     * 加载图片（使用备用占位图和错误图）
     */
    public static void loadImageWithAltDefaults(Context context, ImageView imageView, String url) {
        // Uses image_holder_3 and image_holder_4, the same pair as altImageOptions.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.image_holder_3)
                .error(R.drawable.image_holder_4)
                .fitCenter()
                .into(imageView);
    }

    /** 简单加载图片 */
    public static void loadImageSimple(Context context, ImageView imageView, String url){
        // No placeholder, error image or explicit scaling is set, so the view's own scaleType
        // decides the layout.
        Glide.with(context)
                .load(url).into(imageView);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String url,
                                        int placeholderRes, int errorRes, int radius) {
        // The radius is in bitmap pixels and applies to all four corners.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .transform(new RoundedCornersTransform(radius))
                .into(imageView);
    }

    /**
     * 加载带顶部圆角的图片
     */
    public static void loadCornerImage(Context context, ImageView imageView, String url,
                                       int placeholderRes, int errorRes, int radius){
        // Only the top corners are rounded; the bottom strip is squared off by BOTH_TOP handling
        // in roundCorners.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .transform(new RoundedCornersTransform(radius, RoundedCornersTransform.BOTH_TOP))
                .into(imageView);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url,
                                       int placeholderRes, int errorRes) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .transform(new CircleCropTransform())
                .into(imageView);
    }

    /**
     * 加载圆形图片（文件）
     */
    public static void loadCircleImage(Context context, ImageView imageView, File file) {
        Glide.with(context)
                .load(file)
                .transform(new CircleCropTransform())
                .into(imageView);
    }

    /**
     * 加载Bitmap
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> targetCallback) {
        // The bitmap is handed to the caller's target instead of an ImageView, so the caller
        // decides what to do with it.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(targetCallback);
    }

    // ==================== 自定义Transform类 ====================

    /**
     * 圆形裁剪Transform
     */
    public static class CircleCropTransform extends BitmapTransformation {
        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the circle's diameter comes from the decoded
            // bitmap alone.
            return cropCircle(pool, toTransform);
        }

        @Override
        public boolean equals(Object o) {
            // Every instance is equal because the transform has no parameters, so all circle crops
            // share one cache identity.
            return o instanceof CircleCropTransform;
        }

        @Override
        public int hashCode() {
            return getTransformationId().hashCode();
        }

        public String getTransformationId() {
            return getClass().getName();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The disk cache key is just the class name, matching equals: one cached circle result
            // per source image.
            messageDigest.update(getTransformationId().getBytes(StandardCharsets.UTF_8));
        }



        private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Centres a square crop on the longer side. For a 200x120 source, size is 120, x is 40
            // and y is 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // A recycled bitmap from Glide's pool is reused when one of the right size exists;
            // otherwise a new one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the squared bitmap, so the circle centred at (r, r) with radius r
            // shows exactly that square's inscribed disc.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
    }

    /**
     * 圆角Transform
     */
    public static class RoundedCornersTransform extends BitmapTransformation {
        /** 四角都为弧形角 **/
        public static final int ALL = 520;
        /** 上边两角为弧形角，下边两角为直角 **/
        public static final int BOTH_TOP = 521;
        /** 上边两角为直角，下边两角为弧形角 **/
        public static final int BOTH_BOTTOM = 522;
        private int radius;
        /**
         * Defaults to ALL when the one-argument constructor is used.
         */
        private int cornerType = ALL;

        public RoundedCornersTransform() {
            this(4); // 默认圆角半径
        }

        public RoundedCornersTransform(int radius) {
            this.radius = radius;

        }

        public RoundedCornersTransform(int radius, int cornerType) {
            this.radius = radius;
            this.cornerType = cornerType;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Like the circle crop, output size ignores outWidth and outHeight and matches the
            // source bitmap.
            return roundCorners(pool, toTransform, cornerType);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RoundedCornersTransform) {
                RoundedCornersTransform other = (RoundedCornersTransform) o;
                // Two transforms are equal only when both radius and corner type match, so they do
                // not share cached results.
                return radius == other.radius && cornerType==other.cornerType;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Util.hashCode(getTransformationId().hashCode(), Util.hashCode(radius));
        }

        public String getTransformationId() {
            return getClass().getName() + Math.round(radius);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(getTransformationId().getBytes(StandardCharsets.UTF_8));
            // Radius and corner type are written as 4-byte integers so different settings give
            // different disk cache keys.
            messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
            messageDigest.update(ByteBuffer.allocate(4).putInt(cornerType).array());
        }

        private Bitmap roundCorners(BitmapPool pool, Bitmap source, int cornerType) {
            if (source == null) return null;

            // The result keeps the source's full size, and a pooled bitmap is reused when
            // available.
            Bitmap result = pool.get(
                    source.getWidth(),
                    source.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            if (result == null) {
                result = Bitmap.createBitmap(
                        source.getWidth(),
                        source.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
            // All four corners are rounded first; the cases below then repaint one strip with
            // square corners.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // 下面是针对上下两角为圆形角的处理
            if (cornerType == BOTH_TOP) {
                // Repainting the bottom strip of height radius squares the lower corners. For a
                // 100x80 bitmap with radius 10, the rectangle runs from y 70 to 80.
                RectF bottomRect = new RectF(0, source.getHeight() - radius, source.getWidth(), source.getHeight());
                canvas.drawRect(bottomRect, paint);
            } else if (cornerType == BOTH_BOTTOM) {
                // The top strip from y 0 to radius is repainted as a plain rectangle, squaring the
                // upper corners.
                RectF topRect = new RectF(0, 0, source.getWidth(), radius);
                canvas.drawRect(topRect, paint);
            }
            return result;
        }
    }

    /**
     * 常用图片配置
     */
    public static final class ImageOptionsHolder {
        // 默认图片配置
        public static final ImageOptions defaultImageOptions = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setFailureDrawableId(R.drawable.image_holder_1)
                .setLoadingDrawableId(R.drawable.image_holder_2)
                .build();

        // 替代图片配置
        public static final ImageOptions altImageOptions = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setFailureDrawableId(R.drawable.image_holder_4)
                .setLoadingDrawableId(R.drawable.image_holder_3)
                .build();

    }
}
