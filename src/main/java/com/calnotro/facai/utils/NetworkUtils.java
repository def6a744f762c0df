/*
 * Reports on the active network from ConnectivityManager: whether it is connected and what type it
 * is.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getInfo(Context context) {
        // Null when there is no default network.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getInfo(context);
        // A network that is present but still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** e.g. "WIFI", "MOBILE"; "NONE" without a network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getInfo(context);
        // Only a missing network maps to NONE; otherwise the type name comes from NetworkInfo.
        return info == null ? "NONE" : info.getTypeName();
    }
}
