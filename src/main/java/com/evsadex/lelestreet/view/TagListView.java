/*
 * Lays out one TagView per tag in a flow of rows: onMeasure and onLayout walk the children in the
 * same order with the same wrap rule, so each child lands where its height was counted. A tap
 * hands the listener the view and the Tag it was built from.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tags in rows that wrap at the view's width. A tap on a tag goes to the OnTagClickListener.
 */
public class TagListView extends ViewGroup {

    private OnTagClickListener onTagClickListener;
    private final int gap;

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp, used both between tags in a row and between rows.
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Shows these tags in place of the ones shown. */
    public void setTags(List<Tag> tags) {
        // Replaces rather than appends; addTags alone keeps the tags already shown.
        removeAllViews();
        addTags(tags);
    }

    public void addTags(List<Tag> tags) {
        for (Tag tag : tags) {
            addTag(tag);
        }
    }

    public void addTag(final Tag tag) {
        final TagView view = new TagView(getContext(), tag);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(view, tag);
                }
            }
        });
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Wraps only when the row already holds a tag, so a tag wider than the space gets a
            // row of its own instead of an empty row first. At width 300, no padding and gap 16,
            // widths 120, 120, 120 sit at x 0 and 136, and the third, at 272 + 120 > 300, starts a
            // new row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the last row's bottom plus bottom padding, bounded by the parent's spec;
        // the width is always the spec's size.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
