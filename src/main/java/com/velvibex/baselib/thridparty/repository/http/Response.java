/*
 * Holds a server reply's code, message and typed data. isSuccess() compares code with
 * ResponseCode.SUCCESS, and the class has no setters.
 */
package com.velvibex.baselib.thridparty.repository.http;

/**
 * 服务器返回的 {code, msg, data}
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == ResponseCode.SUCCESS;
    }
}
