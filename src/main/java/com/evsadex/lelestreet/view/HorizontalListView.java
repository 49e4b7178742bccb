/*
 * Keeps a LinearLayout row of adapter views inside the scroll view in step with the adapter:
 * setAdapter and each data change run fill, which walks the positions, reuses the child already at
 * each one as the convert view, swaps in any new view, and trims children past the count.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that scrolls sideways: it shows every view of its adapter in a row, rebuilt when the
 * adapter's data changes, and reports taps on them to the item click listener.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked first so its changes no longer rebuild this row; the new
        // adapter must not be null.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void fill() {
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            final View item = adapter.getView(i, old, row);
            // An adapter that reused the old view returns it, so nothing is re-added; otherwise
            // the new view takes the old one's index.
            if (item != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(item, i);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener is read at tap time, so one set after fill still gets taps;
                        // the parent passed is null.
                        onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                }
            });
        }
        // Drops leftovers when the data shrank: 5 children and a count of 3 remove the last two.
        while (row.getChildCount() > adapter.getCount()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
    }
}
