/*
 * Writes info-level logs under the fixed tag or a given one, turning any object message into text.
 */
package com.evsadex.lelestreet.utils.AndroidUtils;

import android.util.Log;

public class Logger {

    private static final String TAG = "lelestreet";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
