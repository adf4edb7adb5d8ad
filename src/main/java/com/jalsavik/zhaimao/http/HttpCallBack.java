/*
 * Receives a request's response text or its failure, plus the request's id.
 */
package com.jalsavik.zhaimao.http;

/**
 * 请求结果返回
 */
public interface HttpCallBack {
    void onSuccess(String data, int id);

    void onFailure(Exception e, String msg, int id);
}
