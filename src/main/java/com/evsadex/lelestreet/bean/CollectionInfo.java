package com.evsadex.lelestreet.bean;

/**
 * The result of collecting a goods (Users!Collection): the same reward message as BrowedInfo.
 */
public class CollectionInfo {

    public static class ObjBean extends BrowedInfo.ObjBean {
    }
}
