/*
 * Reports login: onSuccess receives the token, and onFailure carries no detail.
 */
package com.evsadex.lelestreet.bean;

/**
 *  登录回调
 */
public interface LoginCallBack {

    void onSuccess(String token);

    void onFailure();
}
