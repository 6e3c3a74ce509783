/*
 * Generic response envelope with a result code, a message and a typed data payload; its fields can
 * only be read.
 */
package com.example.xunda.model;

public class HttpResponse<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
