/*
 * Describes an incoming reply that holds typed data; onResponse receives a dispatcher and a
 * delivery that keeps the status listeners, and release frees the reply's resources.
 */
package com.evletix.life.tpsl_sdk.record.websocket.response;

import com.evletix.life.tpsl_sdk.record.websocket.dispatcher.IResponseDispatcher;
import com.evletix.life.tpsl_sdk.record.websocket.dispatcher.ResponseDelivery;

/**
 * <p>
 * 网络请求回应
 */
public interface Response<T> {

    T getResponseData();

    void setResponseData(T responseData);

    /**
     * 请求处理
     */
    void onResponse(IResponseDispatcher responseDispatcher, ResponseDelivery responseDelivery);

    /**
     * 资源回收
     */
    void release();

}
