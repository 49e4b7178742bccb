/*
 * Maps a sign-in response. An int code sits at the top, and obj holds a taskMsg with sign-in
 * counts, day figures, two int flags and a description. Each level exposes only plain getters and
 * setters.
 */
package com.evsadex.lelestreet.bean;

/**
 * 签到信息
 */
public class SingInfo {

    /**
     * A primitive int, so a response that sets no code reads as 0.
     */
    private int code;
    private ObjEntity obj;

    public void setCode(int code) {
        this.code = code;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public ObjEntity getObj() {
        return obj;
    }

    /**
     * A non-static inner class, so creating one with new needs an existing SingInfo (outer.new
     * ObjEntity()); TaskMsgEntity inside it has the same requirement toward ObjEntity.
     */
    public class ObjEntity {

        private TaskMsgEntity taskMsg;

        public void setTaskMsg(TaskMsgEntity taskMsg) {
            this.taskMsg = taskMsg;
        }

        public TaskMsgEntity getTaskMsg() {
            return taskMsg;
        }

        public class TaskMsgEntity {
            /**
             * The counts and day figures are Strings, so numeric comparisons on them need parsing.
             */
            private String signNum;
            private String signDays;
            private String totalDays;
            private String nextDays;
            /**
             * The two flags are ints rather than booleans and default to 0 when never set.
             */
            private int isKeepAcpeet;
            private int isTotalAcpeet;
            /**
             * Free text, returned as stored.
             */
            private String describe;

            public void setSignNum(String signNum) {
                this.signNum = signNum;
            }

            public void setSignDays(String signDays) {
                this.signDays = signDays;
            }

            public void setTotalDays(String totalDays) {
                this.totalDays = totalDays;
            }

            public void setNextDays(String nextDays) {
                this.nextDays = nextDays;
            }

            public void setIsKeepAcpeet(int isKeepAcpeet) {
                this.isKeepAcpeet = isKeepAcpeet;
            }

            public void setIsTotalAcpeet(int isTotalAcpeet) {
                this.isTotalAcpeet = isTotalAcpeet;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }

            public String getSignNum() {
                return signNum;
            }

            public String getSignDays() {
                return signDays;
            }

            public String getTotalDays() {
                return totalDays;
            }

            public String getNextDays() {
                return nextDays;
            }

            public int getIsKeepAcpeet() {
                return isKeepAcpeet;
            }

            public int getIsTotalAcpeet() {
                return isTotalAcpeet;
            }

            public String getDescribe() {
                return describe;
            }
        }
    }
}
