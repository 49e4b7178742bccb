package com.evsadex.lelestreet.bean;

/**
 * The result of a rewarded action (Servers!browseGoodsByID): the coins it gave, and what to tell
 * the user.
 */
public class BrowedInfo {

    public static class ObjBean {
        private TaskMsg taskMsg;

        public TaskMsg getTaskMsg() {
            return taskMsg;
        }
    }

    public static class TaskMsg {
        private int coin;
        private String describe;

        public int getCoin() {
            return coin;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
