package com.evsadex.lelestreet.utils.AndroidUtils;

import android.content.Context;

import com.evsadex.lelestreet.view.MyToast;

/**
 * Toasts that need no screen at hand: they use the application context given to init.
 */
public class ToastTools {

    private static final ToastTools instance = new ToastTools();
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ToastTools getDefault() {
        return instance;
    }

    public void show(String msg) {
        MyToast.showToast(appContext, msg);
    }
}
