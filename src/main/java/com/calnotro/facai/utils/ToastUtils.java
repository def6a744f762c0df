/*
 * Shows short or long toasts through the application context, so no Activity is needed; setting
 * showToasts to false silences every method.
 */
package com.calnotro.facai.utils;

import android.widget.Toast;

import com.calnotro.facai.App;

public class ToastUtils {

    /**
     * Public and mutable, and read again on every call.
     */
    public static boolean showToasts = true;

    public static void showToastRes(int textRes) {
        if (showToasts) {
            Toast.makeText(App.getContext(), textRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(CharSequence text) {
        if (showToasts) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(CharSequence text) {
        if (showToasts) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

}
