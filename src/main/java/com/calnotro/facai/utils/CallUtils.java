/*
 * Opens the system dialer or SMS composer for a number, and reports build and carrier facts as
 * plain strings.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Phone calls (dial pad, no CALL_PHONE permission), SMS and device facts.
 */
public class CallUtils {

    public static void call(Context context, String phone) {
        // ACTION_DIAL only fills in the number and the user still presses call, which is why no
        // call permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendSms(Context context, String phone) {
        // The smsto: scheme opens a message composer addressed to phone; nothing is sent from
        // here.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getIspName(Context context) {
        // Carrier name of the registered network, as TelephonyManager reports it.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
}
