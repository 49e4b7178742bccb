package com.evsadex.lelestreet.application;

import android.app.Application;

import com.evsadex.lelestreet.utils.AndroidUtils.ToastTools;

import cn.sharesdk.framework.Platform;

/**
 * The app: it sets up what the screens share, the WeChat share platform among it.
 */
public class LocationApplication extends Application {

    public static Platform wx_platform;

    @Override
    public void onCreate() {
        super.onCreate();
        ToastTools.init(this);
        wx_platform = new Platform();
    }
}
