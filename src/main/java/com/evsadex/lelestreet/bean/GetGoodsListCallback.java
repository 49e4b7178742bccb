/*
 * Signals that a goods list request finished, with success or failure, and carries no data.
 */
package com.evsadex.lelestreet.bean;

/**
 *  获取商品列表回调
 */

public interface GetGoodsListCallback {

    void onResponse();

    void onFail();
}
