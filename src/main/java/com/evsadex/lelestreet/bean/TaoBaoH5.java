/*
 * Gives the shape of a JSON response for an item page. It has a top-level api, ret list and v, and
 * a data block with seller, rating, property, item and apiStack parts. All members are public
 * fields with no accessors, and almost every value, counts included, is held as a String. Static
 * nested classes describe each part and can be created without an outer instance.
 */
package com.evsadex.lelestreet.bean;

import java.util.List;
import java.util.Map;

/**
*
*
*  解析JSON String的Bean类
*
*/

public class TaoBaoH5 {
    public String api;
    /**
     * A list of plain strings, kept as received.
     */
    public List<String> ret;
    public String v;
    public Data data;

    public static class Data {
        public Seller seller;
        public String propsCut;
        /**
         * A list of name/value pairs, read in order.
         */
        public List<ApiStack> apiStack;
        public Rate rate;
        public Props props;
        public Item item;
    }

    public static class ApiStack {
        public String name;
        public String value; //该值也是对应的json string，需要重新解析
    }

    /**
     * Declared alongside the other parts but not referenced by Data.
     */
    public static class ApiStackBean {
        public ConsumerProtection consumerProtection;
    }

    public static class Delivery {
        public String from;
        public String postage;
    }

    public static class ConsumerProtection {
        public List<ConsumerProtectionItem> items;
    }

    public static class ConsumerProtectionItem {
        public String type;
        public String title;
        public String desc;
        public String serviceId;
        public String priority;
    }

    public static class Rate {
        public String totalCount;
        public List<RateList> rateList;
        public List<Keywords> keywords;
    }

    public static class Props {
        /**
         * Each element maps a group name to a list of untyped Maps, so reading a property needs
         * casts at the point of use.
         */
        public List<Map<String,List<Map>>> groupProps;  //键值对会有变化，这里不好定义泛型
    }

    public static class Item {
        public String tmallDescUrl;
        /**
         * An array, unlike the List fields used elsewhere here.
         */
        public String[] images;
        public String title;
        public String taobaoDescUrl;
        /**
         * Counts such as commentCount and favcount are Strings and need parsing before any
         * arithmetic.
         */
        public String commentCount;
        public String favcount;
        public String categoryId;
        public String rootCategoryId;
        public String brandValueId;
    }

    public static class EvaluatesSub {
        public String level;
        public String score;
        public String title;
        public String levelText;
    }

    public static class Seller {
        public String allItemCount;
        public String shopName;
        public String userId;
        public String shopType;
        public String sellerType;
        public String newItemCount;
        public String shopId;
        public String shopUrl;
        public List<EvaluatesSub> evaluates;
        public String shopCard;  //动态标签，需要解析
        public String fans;
        public String creditLevel;
        public String goodRatePercentage;
        /**
         * The only boolean field among the seller data; the others are Strings or the evaluates
         * list.
         */
        public boolean isShowCertIcon;
        public String certIcon;
        public String certText;
        public String shopIcon;
    }

    public static class Keywords {
        public String word;
        public String attribute;
        public String count;
    }

    public static class RateList {

        /**
         * Each rating entry keeps its time, user and content fields as raw Strings, with isVip
         * included as text rather than a boolean.
         */
        public String createTimeInterval;
        public String memberLevel;
        public String userName;
        public String content;
        public String dateTime;
        public String skuInfo;
        public String headPic;
        public String isVip;
    }

}
