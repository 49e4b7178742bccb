package com.alibaba.baichuan.trade.biz.login;

/**
 * STAND-IN for the trade SDK's sign-in callback (see AlibcLogin).
 */
public interface AlibcLoginCallback {

    void onSuccess(int loginResult, String openId, String userNick);

    void onFailure(int code, String msg);
}
