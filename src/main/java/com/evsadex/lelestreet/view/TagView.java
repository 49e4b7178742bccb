package com.evsadex.lelestreet.view;

import android.content.Context;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

/**
 * The view of one Tag: its title (with a delete mark when the tag asks for one) on its background.
 */
public class TagView extends TextView {

    private final Tag tag;

    public TagView(Context context, Tag tag) {
        super(context);
        this.tag = tag;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(getResources().getColor(R.color.black_color));
        setText(tag.isShowDel() ? tag.getTitle() + " ×" : tag.getTitle());
        if (tag.getBackgroundResId() != 0) {
            setBackgroundResource(tag.getBackgroundResId());
        } else {
            setBackgroundColor(getResources().getColor(R.color.gray_bgcolor));
        }
    }

    public Tag getTagData() {
        return tag;
    }
}
