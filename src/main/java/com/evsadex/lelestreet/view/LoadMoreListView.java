package com.evsadex.lelestreet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

/**
 * A list that asks for its next page once the last row comes into view. It asks once, until
 * onLoadComplete, and no more after setHaveMoreData(false). rooterView is its built-in footer,
 * which tells the loading state.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public View rooterView;
    private TextView footerText;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private boolean isLoading = false;
    private boolean haveMoreData = true;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerText = (TextView) View.inflate(context, R.layout.load_more_footer, null);
        rooterView = footerText;
        addFooterView(rooterView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshAndLoadMoreView(RefreshAndLoadMoreView refreshAndLoadMoreView) {
        mRefreshAndLoadMoreView = refreshAndLoadMoreView;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setHaveMoreData(boolean haveMoreData) {
        this.haveMoreData = haveMoreData;
        footerText.setText(haveMoreData ? "上拉加载更多" : "没有更多了");
    }

    /**
     * The page asked for has arrived (or failed): the next one may be asked for.
     */
    public void onLoadComplete() {
        isLoading = false;
        if (haveMoreData) {
            footerText.setText("上拉加载更多");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        boolean refreshing = mRefreshAndLoadMoreView != null && mRefreshAndLoadMoreView.isRefreshing();
        if (mOnLoadMoreListener != null && !isLoading && haveMoreData && !refreshing && rows > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoading = true;
            footerText.setText("正在加载...");
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
