/*
 * Reports a POST result: an int code with the response text, or the failing Call and its
 * IOException.
 */
package com.evsadex.lelestreet.bean;

import java.io.IOException;

import okhttp3.Call;

/**
 * OkHttp Post请求回调
 */

public interface HttpCallback {

    void onResponse(int code, String res) throws IOException;

    void onFailure(Call call, IOException e);
}
