package com.evsadex.lelestreet.bean;

/**
 * The member level figures (Servers!getUserVip).
 */
public class GetUserVip {

    public static class ObjBean {
        /** the spending still needed for the next level */
        private Double nextConsume;
        private Double totalConsume;

        public Double getNextConsume() {
            return nextConsume;
        }

        public Double getTotalConsume() {
            return totalConsume;
        }
    }
}
