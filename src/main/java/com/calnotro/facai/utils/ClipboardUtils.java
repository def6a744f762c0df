/*
 * Puts plain text on the system clipboard and confirms with a short toast.
 */
package com.calnotro.facai.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // The toast comes after setPrimaryClip, so it follows the copy.
        ToastUtils.showToast("已复制");
    }
}
