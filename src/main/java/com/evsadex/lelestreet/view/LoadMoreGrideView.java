/*
 * Watches its own scroll and calls the load-more listener when the visible range reaches the end,
 * with a flag keeping it to one call per load.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid form of LoadMoreListView: once its last cell comes into view it asks for more, and it
 * is loading until onLoadComplete.
 */
public class LoadMoreGrideView extends GridView implements AbsListView.OnScrollListener {

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading = false;

    public LoadMoreGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(LoadMoreListView.OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener != null && !isLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call, so scroll events while the listener runs don't ask again; only
            // onLoadComplete clears it. Example: first 8 plus 4 visible reaches a total of 12 and
            // asks; an empty grid never asks.
            isLoading = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
