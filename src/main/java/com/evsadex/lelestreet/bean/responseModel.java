/*
 * Groups response shapes as static nested classes inside an otherwise empty holder class. Most of
 * them come in pairs. One is a *Model or *Mode envelope with a private int code and a private obj,
 * reached through getters and setters. The other is a payload class whose public fields are read
 * and written directly, with no accessors. Some payloads nest deeper: rollDetailModel leads to
 * rollDetailObj, then rollDetailInfo, then lists of rollUserinfo, rollLuckedUserinfo and
 * rollGoodsInfo. Nothing here validates or computes anything; each value is exactly what was
 * stored.
 */
package com.evsadex.lelestreet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The class has no members of its own besides its nested types. It never needs an instance, except
 * as the enclosing object for historyBean, the one non-static nested class.
 */
public class responseModel {
    /**
     * Fields are public and there is no constructor logic. Boxed numbers start as null, while
     * isShare is a primitive and starts as false.
     */
    public  static  class userOrderRecordObj{
        public  Integer  orderType;
        public  String  orderid;
        public  String subOrderid;
        public  String  num_iid;
        public  String img;
        /**
         * Stays null, not empty, when nothing assigns it, so a loop over headImgs needs a null
         * check first.
         */
        public  List<String> headImgs;
        public  String  title;
        public  String  datatype;
        public  Integer uid;
        /**
         * Prices and amounts are kept as Double, while payTime, addtime and incomeTime are kept as
         * Strings and are not parsed here.
         */
        public  Double reservePrice;
        public  Double payPrice;
        public  String payTime;
        public  String repayTips;
        public  String  statusTips;
        public  String needTips;
        public  String  describe;
        public  Integer status;
        public  Integer currStage;
        public  Integer shipNum;
        public  Integer stage;
        public  Double repayPrice;
        public  Double repaidPrice;
        public  Double repayRate;
        public  Integer totalAsistNum;
        public  Integer asistNum;
        public  String addtime;
        public  Integer totalShipNum;
        public  String assistTips;
        public  boolean isShare;
        public  String shareMsg;
        public  String  failedTips;
        public  String incomeTime;
        public  String tip;

    }
    public static  class userOrderRecordModel{
        /**
         * The code field is a primitive int, so an envelope whose code was never set reports 0.
         * The same holds for every *Model and *Mode class in this file.
         */
        private  int  code;
        private  List<userOrderRecordObj> obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(List<userOrderRecordObj> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<userOrderRecordObj> getObj() {
            return obj;
        }
    }
    public static  class userWalletModel{
        private  int  code;
        private userWalletObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(userWalletObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public userWalletObj getObj() {
            return obj;
        }
    }
    /**
     * One of two payload classes here that implement Serializable, the other being
     * secSkillMenuBean. Because it is a static nested class, it serializes without the outer
     * responseModel. All of its fields are Integer, Double or String.
     */
    public  static  class  userWalletObj implements Serializable{
        public Integer uid;
        /**
         * No code here adds cash and takeCash; totalCash holds whatever value was assigned. For
         * example, with cash 3.5 and takeCash 10.0, totalCash reads 13.5 only if the producer set
         * it to that.
         */
        public Double totalCash;//零钱余额+可提现余额
        public Double cash;//零钱余额
        public Double takeCash;//可提现余额
        public Double comingCash;//预计到零钱
        public Double totalConsume;//总消费
        public Integer shipNum;//被邀请人数
        public String  describe;//邀请描述
        public String shareCode;//邀请码
        /**
         * limitPrice is a String, unlike the Double amounts around it, so it must be parsed before
         * it can be compared with them.
         */
        public String  limitPrice;
        public  Integer vipLevel;//会员等级
        public  Integer  coin;//金币
        public  String lastCashOutTime;//上次提现时间
        public  Double  orderComingCash;//商品单子总预计收益
        public  Double  orderRepaidCash;//商品单子已还金额
        public  Double  orderLoseCash;//商品单子已失效
        public  Double  orderAllCash;//商品单子预计收益
        public  Double loseCash;//下单单子失效金额
    }
    public   static  class  promotionListModel{
        private  int  code;
        private  promotionListObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(promotionListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public promotionListObj getObj() {
            return obj;
        }
    }
    public   static  class  promotionListObj{
         public  String  shareRule;
          public  String shareTips;
          public Integer  shareNum;
          /**
           * shareCash and shareWaitCash are Integer, so they cannot hold fractions. repayCash in
           * promotionListBean is Double and can.
           */
          public   Integer  shareCash;
        public Integer shareWaitCash;
          public List<promotionListBean> users;
    }
    public   static  class  promotionListBean{
        /**
         * The same field name has different types in different classes. addtime is Long here, in
         * incomeDetailBean and in several others, but it is a String in userOrderRecordObj and
         * historyBean, so copying it between them needs a conversion.
         */
        public  Long addtime;
        public  Double repayCash;
        public  String headImg;
        public  String  nickname;
        public  String describe;
    }

    public   static  class incomeDetailBean{
        public  String title;
        public String subTitle;
        public Long addtime;
        public  Double cash;
    }
    public static  class incomeDetailMode{
        private  int  code;
        private  List<incomeDetailBean> obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(List<incomeDetailBean> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<incomeDetailBean> getObj() {
            return obj;
        }
    }

    public   static  class messageBean{
        public  String content;
        public Integer type;
        public Long addtime;
        public  Integer  scoreType;
    }
    public static  class messageModel{
        private  int  code;
        private  List<messageBean> obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(List<messageBean> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<messageBean> getObj() {
            return obj;
        }
    }
    public   static  class  withDrawDetailBean{
        /**
         * cash is an Integer here, while incomeDetailBean.cash is a Double, so an amount such as
         * 12.5 fits only the latter.
         */
        public  Integer cash;
        public  String cashType;
        public  Long  addtime;
        public  String status;
        public  String dealNo;
        public  String account;
        public String orderid;
        public  String realName;
    }
    public static  class withDrawDetailMode{
        private  int  code;
        private  List<withDrawDetailBean> obj;
        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(List<withDrawDetailBean> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<withDrawDetailBean> getObj() {
            return obj;
        }
    }
    public static class taskMode{

        private int code;
        private List<taskBean> obj;

        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(List<taskBean> obj) {
            this.obj = obj;
        }

        public int getCode() {
            return code;
        }

        public List<taskBean> getObj() {
            return obj;
        }


    }
    /**
     * status is a primitive boolean and head is a primitive int, so they read false and 0 when
     * unset. The boxed counters next to them read null instead.
     */
    public  static class taskBean{
        public Integer taskModel;
        public String   describe;
        public Integer expValue;
        public String icon;
        public Integer minValue;
        public Integer  num;
        public Integer scoreType;
        public String  taskProces;
        public Integer taskType;
        public boolean status;
        public Integer  currNum;
        public  int  head;
        public  String  msg;

    }
    public   static  class  tipListModel{
        private  int  code;
        private  List<String> obj;

        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(List<String> obj) {
            this.obj = obj;
        }

        public int getCode() {
            return code;
        }

        public List<String> getObj() {
            return obj;
        }
    }
    public  static  class  commondIntModel{
        private  int  code;
        /**
         * obj is a primitive int, so it reads 0 both when unset and when set to 0; it cannot
         * signal that no value came back.
         */
        private  int obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(int obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public int getObj() {
            return obj;
        }
    }
    public  static  class orderListBean{
        public  String  status;
        public  Integer orderType;
        public  Long  addtime;
        public  String orderid;
        public  String  subOrderid;
        public  Double  reservePrice;
        public  Double  payPrice;
        public  String repayStatus;
    }
    public  static  class  orderListModel{
        private  int  code;
        private List<orderListBean>  obj;

        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(List<orderListBean> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<orderListBean> getObj() {
            return obj;
        }
    }


    public static  class searchListModel{
        private  int  code;
        private searchListObj  obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(searchListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public searchListObj getObj() {
            return obj;
        }
    }
    public static  class  searchListObj{
        public List<Shop_Goods_Detail> list;
        /**
         * The field has the same name as its type, taskMsg. Java allows this because field names
         * and type names are looked up separately.
         */
        public   taskMsg  taskMsg;
    }
    public static  class  taskMsg{
        public  String  describe;
        public  int coin;
    }


    public  static  class  loginModel{
        private  int  code;
        /**
         * The payload is a single String rather than a nested object, so getObj() returns it
         * directly.
         */
        private String obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(String obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public String getObj() {
            return obj;
        }
    }
    public static  class secSkillMenuModel{
        private  int  code;
        private List<secSkillMenuBean> obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(List<secSkillMenuBean> obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public List<secSkillMenuBean> getObj() {
            return obj;
        }
    }
    /**
     * The second Serializable payload in this file. hour and onDoing are primitives, so they
     * default to 0 and false rather than null.
     */
    public  static  class secSkillMenuBean  implements  Serializable{
        public String startTime;
        public int  hour;
        public  String  name;
        public boolean  onDoing;
        public String  explain;
    }
    public static  class  rollDetailModel{
        private  int  code;
        private rollDetailObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(rollDetailObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public rollDetailObj getObj() {
            return obj;
        }
    }
    public  static  class rollDetailObj{
        public rollDetailInfo  rollinfo;
    }
    public static  class rollDetailInfo{
        /**
         * The boxed Boolean flags joined, up and oped stay null when unset. Test them with
         * Boolean.TRUE.equals(...) rather than unboxing them.
         */
        public Boolean  joined;
        public Boolean up;
        public Boolean  oped;
        public Integer  upCount;
        public Integer  downCount;
        public String title;
        /**
         * uid is a String here and in rollUserinfo, but an Integer in userOrderRecordObj, so uid
         * values from these classes cannot be compared directly.
         */
        public String  uid;
        public String comment;
        public String iconUrl;
        public String rollId;
        public Long createDate;
        public Long startDate;
        public Long endDate;
        public Integer status;
        public Double totalValue;
        public Integer  joinLimit;
        public Integer joinUserSize;
        public Integer  joinCount;
        public List<rollUserinfo>  joinUsers;
        public Integer  luckyUserSize;
        public List<rollLuckedUserinfo>  luckyUsers;
        /**
         * Both lists use the same rollGoodsInfo type and are kept separate, with one under
         * luckedProps_obj and one under unLuckyProps_obj.
         */
        public List<rollGoodsInfo> luckedProps_obj;
        public List<rollGoodsInfo> unLuckyProps_obj;

    }
    public static  class rollUserinfo{
        public String uid;
        public String headImg;
        public String userName;
    }
    public static  class rollLuckedUserinfo{
        public String uid;
        public String headImg;
        public String userName;
        public Long luckyDate;
        public String luckyProps;

    }
    public static  class rollGoodsInfo{
        public  String num_iid;
        public  String iconUrl;
        public  Integer propId;
        public  String propName;
        public  String  goodsUrl;
        public Double  money;
    }
    public  static  class rollListModel{
        private  int  code;
        private rollListObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(rollListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public rollListObj getObj() {
            return obj;
        }
    }
    public static  class rollListObj{
        /**
         * All counters and paging values in rollListObj are primitive ints, so an unset value
         * reads 0.
         */
        public int  gameCount;
        public int winCount;
        public int pageNo;
        public int pageSize;
        public List<rollListBean> gameList;
    }
    /**
     * joinUserSize, joinCount, status and joined are primitives here but boxed in rollDetailInfo.
     * An unset value therefore reads 0 or false here and null there.
     */
    public   static  class rollListBean{
        public String title;
        public String iconUrl;
        public String rollId;
        public Double totalValue;
        public int joinUserSize;
        public int joinCount;
        public Long createDate;
        public Long startDate;
        public Long endDate;
        public int status;
        public List<rollUserinfo>  joinUsers;
        public  boolean  joined;
    }
    public  static  class  myRollListModel{
        private  int  code;
        private myRollListObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(myRollListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public myRollListObj getObj() {
            return obj;
        }
    }
    public static class myRollListObj{
        public List<myRollListBean>  list;
        public  String  msg;
    }
    public static class myRollListBean{
        public  Integer  propId;
        public  String imageUrl;
        public  String  spec;
        public Long expireTime;
        public String  describe;
        public Integer status;
        public String rollTitle;
        public String rollId;
        public String  url;
        /**
         * num_iid is a String here and in userOrderRecordObj and rollGoodsInfo, but a Long in
         * historyBean.
         */
        public String num_iid;
        public String  title;
    }
    public static class  goodsListModel{
        private  int  code;
        private goodsListObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(goodsListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public goodsListObj getObj() {
            return obj;
        }
    }
    public  static class goodsListObj{
        public List<Shop_Goods_Detail> list;
    }

    public static   class  secKillListModel{
        private  int  code;
        private seKillListObj obj;
        public void setCode(int code) {
            this.code = code;
        }
        public void setObj(seKillListObj obj) {
            this.obj = obj;
        }
        public int getCode() {
            return code;
        }
        public seKillListObj getObj() {
            return obj;
        }
    }
    /**
     * endtime is kept as a String next to the list of Shop_Goods_Detail_Simple entries.
     */
    public static  class seKillListObj{
        public String  endtime;
        public  List<Shop_Goods_Detail_Simple> list;
    }

    public static class  subCategoryMenuListModel{
        private  int code;
        private  sonData  obj;
        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(sonData obj) {
            this.obj = obj;
        }

        public int getCode() {
            return code;
        }

        public sonData getObj() {
            return obj;
        }

        /**
         * The nested class and its only field are both called sonData, so a payload is read as
         * getObj().getSonData(). Unlike the other payload classes, it keeps its field private
         * behind accessors.
         */
        public static class sonData {
            private List<HomeCategoryMenu> sonData;
            public List<HomeCategoryMenu> getSonData() {
                return sonData;
            }

            public void setSonData(List<HomeCategoryMenu> sonData) {
                this.sonData = sonData;
            }
        }
    }

    public static class  categoryMenuListModel{
        private  int code;
        private List<HomeCategoryMenu>   obj;

        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(List<HomeCategoryMenu> obj) {
            this.obj = obj;
        }

        public int getCode() {
            return code;
        }

        public List<HomeCategoryMenu> getObj() {
            return obj;
        }
    }

    public static class historyObj{
        public List<historyBean>  list;
        public String  updatetime;
    }

    /**
     * Declared without static, unlike every other nested class here. Each instance therefore
     * belongs to an enclosing responseModel and is created with outer.new historyBean(), never
     * with plain new historyBean() from a static context.
     */
    public class historyBean{
        /**
         * coupon_start_fee and zk_final_price are Float and coupon_amount is Integer, so the
         * Double amounts used elsewhere in this file must be converted before they are compared
         * with these.
         */
        public  Float coupon_start_fee;
        public  String addtime;
        public Long num_iid;
        public  Integer  coupon_amount;
        public  Float  zk_final_price;
        public  String  coupon_info;

    }

    /**
     * Wraps a historyObj, whose list holds historyBean items, with updatetime kept as a String
     * beside that list.
     */
    public static class  historyListModel{

        private int code;
        private historyObj obj;

        public void setCode(int code) {
            this.code = code;
        }

        public void setObj(historyObj obj) {
            this.obj = obj;
        }

        public int getCode() {
            return code;
        }

        public historyObj getObj() {
            return obj;
        }


    }

}
