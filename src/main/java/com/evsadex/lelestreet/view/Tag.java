/*
 * Plain data for one tag; TagView reads it once when built, so later changes don't show on a view
 * already made.
 */
package com.evsadex.lelestreet.view;

/**
 * A tag of a TagListView: its id, title, and optional background and delete mark.
 */
public class Tag {

    private int id;
    private String title;
    private boolean showDel;
    /**
     * 0 means no resource, and TagView then falls back to its default background colour.
     */
    private int backgroundResId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }
}
