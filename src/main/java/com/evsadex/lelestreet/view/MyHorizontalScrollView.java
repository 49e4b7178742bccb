/*
 * A horizontal scroller meant to sit inside vertically scrolling parents. Each time it checks
 * whether to intercept a touch, it first asks every ListView or FrameLayout ancestor not to
 * intercept, so horizontal drags stay with it.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void requestParentListViewToNotInterceptTouchEvents(Boolean disableIntercept) {
        View view = this;
        // The loop climbs until the parent is no longer a View, which is the view root, so
        // ancestors at any depth are reached.
        while (view.getParent() instanceof View) {
            if (view.getParent() instanceof ListView || view.getParent() instanceof FrameLayout) {
                view.getParent().requestDisallowInterceptTouchEvent(disableIntercept);
            }
            view = (View) view.getParent();
        }
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        requestParentListViewToNotInterceptTouchEvents(true);
        return super.onInterceptTouchEvent(ev);
    }

}
