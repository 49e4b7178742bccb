package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * REPLACEMENT for the youth Banner's image loader (see Banner): the app puts an image into the
 * banner's view.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
