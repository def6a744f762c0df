package com.calnotro.facai.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

public class ScreenUtils {

    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }

    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * Draws the view into a bitmap of the given size (e.g. a whole list at its measured height).
     */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view as it is drawn now. */
    public static Bitmap viewToBitmap(View view) {
        return getViewBitmap(view, view.getWidth(), view.getHeight());
    }
}
