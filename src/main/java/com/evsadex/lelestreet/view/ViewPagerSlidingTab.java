/*
 * Builds one TextView tab per page of a ViewPager in a horizontal strip and keeps them in step
 * with it: a page change recolours the tabs, redraws the underline and scrolls the selected tab
 * towards the middle. The colours and underline height can change at any time; updateTabs and
 * invalidate apply them.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tabs, one per page of a ViewPager, titled by the adapter's page titles.
 * Tapping a tab selects its page; the selected page's title takes the selected colour and has an
 * underline.
 */
public class ViewPagerSlidingTab extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int selectedTextColor = 0xFFFF0000;
    private int tabTextColor = 0xFF000000;
    private int underlineHeight;

    public ViewPagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the view's width when the tabs are narrower than it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this is needed for the underline to be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        underlineHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabs.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // The pager's adapter must already be set, and its count and titles are read once here;
        // tabs aren't rebuilt when the adapter changes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
                View tab = tabs.getChildAt(position);
                // Centres the tab: a tab at left 400 and width 100 in a 300-wide strip scrolls to
                // 400 - (300 - 100) / 2 = 300.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        updateTabs();
    }

    /**
     * In pixels; 0 or less hides the underline.
     */
    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : tabTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || underlineHeight <= 0 || tabs.getChildCount() == 0) {
            return;
        }
        // The canvas here already follows the scroll offset, so the underline sits under the tab
        // in the strip's content coordinates; it moves on selection, not during a swipe.
        View tab = tabs.getChildAt(pager.getCurrentItem());
        paint.setColor(selectedTextColor);
        canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight, tab.getRight(), getHeight(), paint);
    }
}
