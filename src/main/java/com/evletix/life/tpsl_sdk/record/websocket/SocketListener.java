package com.evletix.life.tpsl_sdk.record.websocket;

import com.evletix.life.tpsl_sdk.record.websocket.response.ErrorResponse;

/**
 * <p>
 * WebSocket 状态回调, 均在主线程回调
 */
public interface SocketListener {

    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 收到文本消息
     */
    <T> void onMessage(String message, T data);

    /**
     * 数据发送失败
     */
    void onSendDataError(ErrorResponse errorResponse);
}
