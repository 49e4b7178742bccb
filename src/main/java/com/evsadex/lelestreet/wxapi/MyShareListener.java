/*
 * Turns each ShareSDK outcome of a share into a short toast for the user; a failed share also logs
 * its throwable.
 */
package com.evsadex.lelestreet.wxapi;

import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.ToastTools;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Tells the user how a share to WeChat ended.
 */
public class MyShareListener implements PlatformActionListener {

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        ToastTools.getDefault().show("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The throwable goes only to the log; the user sees just the generic failure text.
        Logger.i("分享失败: " + throwable);
        ToastTools.getDefault().show("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastTools.getDefault().show("取消分享");
    }
}
