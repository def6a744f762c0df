/*
 * Reads the installed package's version name and version code, and one application meta-data
 * string, through the PackageManager. The version getters look the package up again on every call
 * through App.getContext(), while getMetaData uses the Context the caller passes in.
 */
package config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calnotro.facai.App;

/**
 * Version and meta-data of the installed APK, read from the PackageManager.
 */
public class ApkInstallUtils {

    private static PackageInfo getPackageInfo() {
        try {
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package name, so a failure here is treated as a
            // broken state and thrown rather than returned as a value.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * A string meta-data value of the application, null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, so that case and a
            // missing key both give null.
            return data == null ? null : data.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
