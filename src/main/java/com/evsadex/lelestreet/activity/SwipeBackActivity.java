package com.evsadex.lelestreet.activity;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * The screens' base: a swipe to the right that starts at the left edge closes the screen. h runs
 * work on the main thread for the network callbacks.
 */
public class SwipeBackActivity extends FragmentActivity {

    protected Handler h = new Handler();

    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= 24 * density ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (downX >= 0 && dx > 100 * density && dx > 2 * Math.abs(ev.getY() - downY)) {
                    downX = -1;
                    finish();
                    return true;
                }
                downX = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
