/*
 * Converts design-pixel values to screen pixels by the ratio of the screen size, captured by
 * adaptScreen, to the 640 x 1136 design size.
 */
package com.calnotro.facai.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales sizes given in design pixels (a 640 x 1136 design) to the screen.
 */
public class DensityUtils {
    private static final float DESIGN_WIDTH = 640f, DESIGN_HEIGHT = 1136f;
    /**
     * Zero until adaptScreen runs, so every conversion made before it returns 0.
     */
    private static int screenWidth, screenHeight;

    public static void adaptScreen(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int dp2px(int value) {
        // On a 1080-px-wide screen, 100 gives round(100 * 1080 / 640) = round(168.75) = 169.
        return Math.round(value * screenWidth / DESIGN_WIDTH);
    }

    public static int dp2pxHeight(int value) {
        return Math.round(value * screenHeight / DESIGN_HEIGHT);
    }

    public static int sp2px(int value) {
        // Text sizes scale by screen width, the same as dp2px.
        return dp2px(value);
    }
}
