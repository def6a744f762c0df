package com.calnotro.facai.wxapi;

import android.app.Activity;
import android.content.Intent;

/**
 * Share to QQ (or any app that takes text) through the system share sheet: title, summary and the
 * link as text. The image and the Qzone choice are left to the receiving app.
 */
public class QQShareUtil {

    public static void share2QQ(Activity activity, String title, String summary, String targetUrl, String imageUrl, boolean toQzone) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + summary + "\n" + targetUrl);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
