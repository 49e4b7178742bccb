package com.evsadex.lelestreet.bean;

/**
 * The backend's category menu (Servers!getAppMenuByPid): each entry is a HomeCategoryMenu.
 */
public class GetAppMenuByPid {

    public static class ObjBean extends HomeCategoryMenu {
    }
}
