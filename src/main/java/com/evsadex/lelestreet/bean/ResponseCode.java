package com.evsadex.lelestreet.bean;

/**
 * A result that the backend gives as an object: its own code and message.
 */
public class ResponseCode {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
