/*
 * Carries one product record: ids, title and images, list and discounted prices, the coupon
 * window, coupon counts and amount, shop and category data, and per-user like, collect and follow
 * flags. Every field is private and is reached only through a plain getter and setter pair, with
 * no checks or conversions, so whatever is set comes back unchanged. Implementing Serializable
 * lets an instance, subclass fields included, be written out with Java serialization.
 */
package com.evsadex.lelestreet.bean;

import java.io.Serializable;

/**
 * 乐淘-商品详情
 */
public class Shop_Goods_Detail implements Serializable {

    /**
     * A Long, unlike the Integer id below, so values past the int range fit. Both are boxed and
     * stay null until set.
     */
    private Long num_iid; // 商品ID
    private Integer id; // 商品id
    /**
     * The coupon start and end times are kept as raw text, and nothing in this class parses or
     * compares them.
     */
    private String coupon_start_time;
    private String coupon_end_time;
    /**
     * Kept as a String rather than a number, so leading zeros or non-digit characters are kept as
     * given.
     */
    private String coupon_id;
    private String title; // 商品标题
    /**
     * pict_url is a single URL, and smallImages is one String rather than a list that this class
     * splits.
     */
    private String pict_url; // 主图
    private String smallImages;
    /**
     * Prices are boxed Double, so an unset price is null, and unboxing it in arithmetic throws
     * NullPointerException.
     */
    private Double reserve_price; // 商品一口价格
    private Double zk_final_price; // 商品折扣价格

    private Integer user_type; // 卖家类型，0表示集市，1表示商城
    private String item_url;
    /**
     * A boxed Integer, so "no value" (null) is distinct from a count of 0.
     */
    private Integer volume; // 30天销量
    private String seller_id;

    /**
     * Both coupon counts are independent Integers; nothing here keeps the remaining count at or
     * below the total.
     */
    private Integer coupon_total_count; // 优惠券总数量
    private Integer coupon_remain_count; // 优惠券剩余数量
    private String coupon_info; // 优惠券信息
    private String shop_title; // 店铺名称
    /**
     * Held as text, so any arithmetic on the rate needs parsing first.
     */
    private String commission_rate;
    private String coupon_share_url;
    private String url; // 宝贝推广地址
    private String level_one_category_name; // 一级类目名称
    private Long level_one_category_id; // 一级类目id
    private String category_name; // 商品类目
    /**
     * Like level_one_category_id, a Long, while cid and rootid below are Integer.
     */
    private Long category_id;
    private Integer jdd_num;
    private Double jdd_price;
    /**
     * A Float while the other money fields are Double. Mixing the two widens the float, so 9.9f
     * becomes 9.899999618530273 as a double.
     */
    private Float coupon_start_fee; // 优惠券开始使用门槛
    /**
     * An Integer, so a coupon amount here has no fractional part.
     */
    private Integer coupon_amount;
    private String nick;
    private Integer sell_num;
    private String update_time;
    private Double score;
    private String addtime;
    /**
     * A Long here, while the parsed item data in TaoBaoH5 holds a field of this name as a String.
     */
    private Long brandValueId;
    private Integer status;
    private Integer cid;
    private Integer rootid;
    private Integer isnew;
    /**
     * The low price is paired with its own coupon text and time, again all stored unchecked.
     */
    private Double low_price;
    private String low_coupon_info;
    private String low_time;
    private Integer material_id;
    private String fbname;
    /**
     * Counters and flags are primitives, so unlike the boxed fields they read as 0 or false when
     * never set and cannot express an unknown value.
     */
    private int upCount;
    private int readNum;
    private int commentNum;
    private boolean uped;
    private boolean collected;
    private boolean followed;
    /**
     * A boxed Double whose getter and setter sit apart from the others, at the top of the
     * accessors.
     */
    private Double hightRepayPrice;

    public Double getHightRepayPrice() {
        return hightRepayPrice;
    }

    public void setHightRepayPrice(Double hightRepayPrice) {
        this.hightRepayPrice = hightRepayPrice;
    }

    /**
     * Setters store the argument unchanged, null included, with no range or format check.
     */
    public void setNum_iid(Long num_iid) {
        this.num_iid = num_iid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCoupon_start_time(String coupon_start_time) {
        this.coupon_start_time = coupon_start_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public void setSmallImages(String smallImages) {
        this.smallImages = smallImages;
    }

    public void setReserve_price(Double reserve_price) {
        this.reserve_price = reserve_price;
    }

    public void setZk_final_price(Double zk_final_price) {
        this.zk_final_price = zk_final_price;
    }

    public void setUser_type(Integer user_type) {
        this.user_type = user_type;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public void setCoupon_total_count(Integer coupon_total_count) {
        this.coupon_total_count = coupon_total_count;
    }

    public void setCoupon_remain_count(Integer coupon_remain_count) {
        this.coupon_remain_count = coupon_remain_count;
    }

    public void setCoupon_info(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public void setShop_title(String shop_title) {
        this.shop_title = shop_title;
    }

    public void setCommission_rate(String commission_rate) {
        this.commission_rate = commission_rate;
    }

    public void setCoupon_share_url(String coupon_share_url) {
        this.coupon_share_url = coupon_share_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel_one_category_name(String level_one_category_name) {
        this.level_one_category_name = level_one_category_name;
    }

    public void setLevel_one_category_id(Long level_one_category_id) {
        this.level_one_category_id = level_one_category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public void setJdd_num(Integer jdd_num) {
        this.jdd_num = jdd_num;
    }

    public void setJdd_price(Double jdd_price) {
        this.jdd_price = jdd_price;
    }

    public void setCoupon_start_fee(Float coupon_start_fee) {
        this.coupon_start_fee = coupon_start_fee;
    }

    public void setCoupon_amount(Integer coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSell_num(Integer sell_num) {
        this.sell_num = sell_num;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setBrandValueId(Long brandValueId) {
        this.brandValueId = brandValueId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setRootid(Integer rootid) {
        this.rootid = rootid;
    }

    public void setIsnew(Integer isnew) {
        this.isnew = isnew;
    }

    public void setLow_price(Double low_price) {
        this.low_price = low_price;
    }

    public void setLow_coupon_info(String low_coupon_info) {
        this.low_coupon_info = low_coupon_info;
    }

    public void setLow_time(String low_time) {
        this.low_time = low_time;
    }

    public void setMaterial_id(Integer material_id) {
        this.material_id = material_id;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFbname(String fbname) {
        this.fbname = fbname;
    }

    public void setUped(boolean uped) {
        this.uped = uped;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }


    /**
     * Getters return the stored values as-is; a boxed field is null if its setter was never called
     * or was given null.
     */
    public Long getNum_iid() {
        return num_iid;
    }

    public Integer getId() {
        return id;
    }

    public String getCoupon_start_time() {
        return coupon_start_time;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public String getSmallImages() {
        return smallImages;
    }

    public Double getReserve_price() {
        return reserve_price;
    }

    public Double getZk_final_price() {
        return zk_final_price;
    }

    public Integer getUser_type() {
        return user_type;
    }

    public String getItem_url() {
        return item_url;
    }

    public Integer getVolume() {
        return volume;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public Integer getCoupon_total_count() {
        return coupon_total_count;
    }

    public Integer getCoupon_remain_count() {
        return coupon_remain_count;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public String getShop_title() {
        return shop_title;
    }

    public String getCommission_rate() {
        return commission_rate;
    }

    public String getCoupon_share_url() {
        return coupon_share_url;
    }

    public String getUrl() {
        return url;
    }

    public String getLevel_one_category_name() {
        return level_one_category_name;
    }

    public Long getLevel_one_category_id() {
        return level_one_category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public Integer getJdd_num() {
        return jdd_num;
    }

    public Double getJdd_price() {
        return jdd_price;
    }

    public Float getCoupon_start_fee() {
        return coupon_start_fee;
    }

    public Integer getCoupon_amount() {
        return coupon_amount;
    }

    public String getNick() {
        return nick;
    }

    public Integer getSell_num() {
        return sell_num;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public Double getScore() {
        return score;
    }

    public String getAddtime() {
        return addtime;
    }

    public Long getBrandValueId() {
        return brandValueId;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getCid() {
        return cid;
    }

    public Integer getRootid() {
        return rootid;
    }

    public Integer getIsnew() {
        return isnew;
    }

    public Double getLow_price() {
        return low_price;
    }

    public String getLow_coupon_info() {
        return low_coupon_info;
    }

    public String getLow_time() {
        return low_time;
    }

    public Integer getMaterial_id() {
        return material_id;
    }

    public int getUpCount() {
        return upCount;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * The boolean flags use is-prefixed getters, namely isFollowed, isUped and isCollected, rather
     * than get-prefixed ones.
     */
    public boolean isFollowed() {
        return followed;
    }

    public String getFbname() {
        return fbname;
    }

    public boolean isUped() {
        return uped;
    }

    public boolean isCollected() {
        return collected;
    }
}
