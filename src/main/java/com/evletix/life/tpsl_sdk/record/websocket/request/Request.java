/*
 * Describes an outgoing request: it holds a typed payload, sends it through the WebSocket client
 * it is given, then releases its resources.
 */
package com.evletix.life.tpsl_sdk.record.websocket.request;

import org.java_websocket.client.WebSocketClient;

/**
 * <p>
 * 网络请求响应类
 */
public interface Request<T> {

    void setRequestData(T requestData);

    T getRequestData();

    /**
     * 发送
     */
    void send(WebSocketClient client);

    /**
     * 资源回收
     */
    void release();

}
