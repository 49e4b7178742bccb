/*
 * A SwipeRefreshLayout that uses the same color for all four spinner colors. It can be linked to a
 * LoadMoreGrideView through setLoadMoreListView. While that grid reports that it is loading,
 * touches are refused, so a pull-to-refresh cannot start during a load.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsadex.lelestreet.R;

public class RefreshAndLoadMore_GrideView extends SwipeRefreshLayout {
    private LoadMoreGrideView mLoadMoreGrideView;

    public RefreshAndLoadMore_GrideView(Context context, AttributeSet attrs){
        super(context, attrs);
        Resources res = getResources();
        this.setColorSchemeColors(res.getColor(R.color.refresh_color_1),res.getColor(R.color.refresh_color_1),res.getColor(R.color.refresh_color_1),res.getColor(R.color.refresh_color_1));
    }

    public void setLoadMoreListView(LoadMoreGrideView mLoadMoreGrideView){
        this.mLoadMoreGrideView = mLoadMoreGrideView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // With no grid linked, touches are handled exactly as in a plain SwipeRefreshLayout.
        if (mLoadMoreGrideView != null && mLoadMoreGrideView.isLoading()) return false;
        return super.onTouchEvent(ev);
    }
}
