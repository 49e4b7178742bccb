/*
 * Works with a LoadMoreListView in both directions of the paging: its refresh listener wrapper
 * reopens the list's paging, and its touch handling refuses pulls while the list is fetching a
 * page.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsadex.lelestreet.R;

/**
 * Pull-to-refresh around a LoadMoreListView. A refresh starts the list's paging over, and no
 * refresh starts while the list is loading its next page.
 */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
    private LoadMoreListView mLoadMoreListView;

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        setColorSchemeColors(res.getColor(R.color.refresh_color_1));
    }

    public void setLoadMoreListView(LoadMoreListView loadMoreListView) {
        mLoadMoreListView = loadMoreListView;
    }

    public void setEnablePull(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // haveMoreData goes back to true before the caller's listener runs, so the
                // refreshed list can page again; the listener passed in must not be null.
                if (mLoadMoreListView != null) {
                    mLoadMoreListView.setHaveMoreData(true);
                }
                listener.onRefresh();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops the gesture while a page is on its way.
        if (mLoadMoreListView != null && mLoadMoreListView.isLoading()) return false;
        return super.onTouchEvent(ev);
    }
}
