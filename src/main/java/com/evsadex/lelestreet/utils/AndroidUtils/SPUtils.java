package com.evsadex.lelestreet.utils.AndroidUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evsadex.lelestreet.view.MyToast;

/**
 * The app's stored settings (SharedPreferences "lelestreet").
 */
public class SPUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lelestreet", Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The device's "imei&model" pair: the first pair given is stored and returned from then on.
     */
    public static String getInfo(Context context, String info) {
        String stored = getString(context, "deviceinfo");
        if (stored.length() == 0) {
            put(context, "deviceinfo", info);
            return info;
        }
        return stored;
    }

    /**
     * Tells the user that a request failed with a non-zero code.
     */
    public static void responseCode(Activity activity, int code) {
        if (activity != null) {
            MyToast.showToast(activity, "请求失败(" + code + ")");
        }
    }
}
