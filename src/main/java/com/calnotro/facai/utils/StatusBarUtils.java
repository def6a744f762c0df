/*
 * Makes the status bar transparent and reads its height from the framework's status_bar_height
 * dimension.
 */
package com.calnotro.facai.utils;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtils {

    /** Lets the content draw under a transparent status bar. */
    public static void setTransparent(Activity activity) {
        BarUtils.transparentStatusBar(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, and the height is then 0 rather than an
        // exception.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
