package com.evsadex.lelestreet.bean;

/**
 * What the user has done with a goods (Servers!getGoodsUserStatus).
 */
public class GetGoodsUserStatus {

    private boolean isCollected;

    public boolean isCollected() {
        return isCollected;
    }
}
