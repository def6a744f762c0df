/*
 * Writes info-level log lines under the tag facai.
 */
package com.calnotro.facai.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.i("facai", String.valueOf(msg));
    }
}
