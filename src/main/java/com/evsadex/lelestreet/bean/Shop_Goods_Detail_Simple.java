/*
 * Extends the product record with session start and end times, a rebate price and rate, total and
 * remaining counts, a sort key, a time part, a current price and a bought flag. Every added field
 * has only a plain getter and setter, and the inherited fields and accessors behave as in the
 * parent.
 */
package com.evsadex.lelestreet.bean;

import java.io.Serializable;

/**
 * 乐淘-商品详情
 */
public class Shop_Goods_Detail_Simple extends Shop_Goods_Detail implements Serializable {

    private String endtime;   //场次结束时间
    private String starttime; //场次开始时间
    /**
     * A boxed Double that may be null, while repayRate below is a primitive double that defaults
     * to 0.0.
     */
    private Double repayPrice; //返利价格
    /**
     * The total and remain counts are primitive ints that default to 0, and nothing keeps remain
     * at or below total.
     */
    private int total;
    private int remain;
    private int sort;
    private int timepart;
    private double repayRate;
    private Double currPrice;
    /**
     * Read through isIsbuy, which puts the is-prefix in front of the field name.
     */
    private boolean isbuy;

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStarttime() {
        return starttime;
    }


    public Double getRepayPrice() {
        return repayPrice;
    }

    public void setRepayPrice(Double repayPrice) {
        this.repayPrice = repayPrice;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTimepart(int timepart) {
        this.timepart = timepart;
    }

    public void setRepayRate(double repayRate) {
        this.repayRate = repayRate;
    }

    public void setCurrPrice(Double currPrice) {
        this.currPrice = currPrice;
    }

    public void setIsbuy(boolean isbuy) {
        this.isbuy = isbuy;
    }


    public int getTotal() {
        return total;
    }

    public int getRemain() {
        return remain;
    }

    public int getSort() {
        return sort;
    }

    public int getTimepart() {
        return timepart;
    }

    public double getRepayRate() {
        return repayRate;
    }

    public Double getCurrPrice() {
        return currPrice;
    }

    public boolean isIsbuy() {
        return isbuy;
    }
}
