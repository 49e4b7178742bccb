/*
 * Callback that receives a ReboundScrollView's new and previous scroll offsets.
 */
package com.evsadex.lelestreet.view;

public interface ScrollViewListener {
    void onScrollChanged(ReboundScrollView scrollView, int x, int y, int oldx, int oldy);
}
