/*
 * Android helpers: dp to pixel sizes, manifest meta-data and installed-package lookups, opening
 * links in other apps, a shared double-tap guard, and status bar layout. makeStatusBarTransparent
 * lets the page draw under the status bar and uses setStatusBarHeight to size a spacer view to the
 * bar, so content below the spacer starts beneath it.
 */
package com.evsadex.lelestreet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

    /**
     * One timestamp for the whole app, so taps guarded by isContinuity on different buttons still
     * block each other.
     */
    private static long lastClickTime = 0;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int dpToPx(int dp, Resources resources) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 pixels and comes back as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * A meta-data value of the application in the manifest, or "" when it has none.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf also turns non-string values, such as a number, into their text.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands a shop link (such as taobao://…) to the app that opens it.
     */
    public static void gotoShop(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app for the link, startActivity throws ActivityNotFoundException, which isn't
        // caught here.
        activity.startActivity(intent);
    }

    /**
     * Guards double taps: false when the last call was less than half a second ago.
     */
    public static boolean isContinuity() {
        long now = SystemClock.uptimeMillis();
        // uptimeMillis counts from boot, so a change of the wall clock can't open or close the
        // window. A refused call leaves lastClickTime alone: calls at 1000, 1300 and 1500 give
        // true, false, true.
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isSimulator(Context context) {
        return CheckIsVir.checkIsVir(context);
    }

    public static void makeStatusBarTransparent(Activity activity, View statusBarSpacer) {
        makeStatusBarTransparent(activity, false, statusBarSpacer);
    }

    /**
     * Lays the screen under a transparent status bar and sizes the spacer view to the bar's
     * height; darkText asks for dark status bar icons on a light page.
     */
    public static void makeStatusBarTransparent(Activity activity, boolean darkText, View statusBarSpacer) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Dark status bar icons need API 23; below it darkText is ignored. setSystemUiVisibility
        // replaces the decor view's flags rather than adding to them.
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (statusBarSpacer != null) {
            statusBarSpacer.setVisibility(View.VISIBLE);
            setStatusBarHeight(statusBarSpacer, activity);
        }
    }

    public static void setStatusBarHeight(View view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status_bar_height dimension; when it isn't found, id is 0 and the spacer
        // gets height 0.
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
