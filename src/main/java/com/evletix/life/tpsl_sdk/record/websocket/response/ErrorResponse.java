/*
 * Value handed to onSendDataError: the unsent text and the exception, which is null when no socket
 * was open.
 */
package com.evletix.life.tpsl_sdk.record.websocket.response;

/**
 * <p>
 * 发送失败的数据及原因
 */
public class ErrorResponse {

    private final String requestData;

    private final Throwable cause;

    public ErrorResponse(String requestData, Throwable cause) {
        this.requestData = requestData;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "ErrorResponse{cause=" + cause + ", requestData=" + requestData + "}";
    }
}
