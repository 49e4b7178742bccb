/*
 * Screen size in pixels, read from the display metrics of the context's resources.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;

public class DisplayUtil {

    public static int getMobileWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getMobileHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
