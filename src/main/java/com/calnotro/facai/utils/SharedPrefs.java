/*
 * Stores and reads typed key-value settings in one private SharedPreferences file, shared by all
 * calls through the static prefs and editor fields. Reads choose a getter by the type of the
 * default value and writes choose a setter by the type of the value; each write or removal is
 * committed asynchronously with apply().
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.ActivityTipResp;

public class SharedPrefs {
    //SharedPreferences文件名
    private static final String FILE_NAME = "mental_health_club_v";//默认的

    /**
     * Created when the class loads, so App.getContext() must already return a context by then.
     */
    private static final SharedPreferences prefs = App.getContext().
            getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    private static final SharedPreferences.Editor editor = prefs.edit();

    /**
     * The default's runtime type picks the getter, so it must match the stored type: a String
     * default on an int key makes SharedPreferences throw ClassCastException. Any other default
     * type, null included, returns null.
     */
    public static Object getValue(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (int) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * An empty or missing "activity_tip" value gives null; otherwise the JSON is parsed as
     * ActivityTipResp and its item is returned.
     */
    public static ActivityTipResp.Tip getActivityTip(){
        String tip = (String) getValue("activity_tip", "");
        if (!TextUtils.isEmpty(tip)){
            ActivityTipResp respItem = JsonUtils.fromJson(tip, ActivityTipResp.class);
            return respItem.item;
        }
        return null;
    }

    /**
     * Values of other types are stored as their toString() text, and a null value throws
     * NullPointerException in that branch.
     */
    public static void putValue(String key, Object object) {
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * After removal, getValue returns whatever default the caller supplies.
     */
    public static void removeValue(String key) {
        editor.remove(key);
        editor.apply();
    }
}
