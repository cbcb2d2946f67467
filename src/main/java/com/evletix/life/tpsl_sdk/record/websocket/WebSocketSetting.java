/*
 * Plain settings holder read by WebSocketManager on each start: address, connect timeout,
 * reconnect limit and handshake headers. Unset fields stay null or zero, so an unset reconnect
 * limit disables restarts.
 */
package com.evletix.life.tpsl_sdk.record.websocket;

import java.util.Map;

/**
 * <p>
 * WebSocket 连接配置
 */
public class WebSocketSetting {

    /**
     * Must be set before start, which parses it with URI.create.
     */
    private String connectUrl;

    /**
     * 连接超时, 毫秒
     */
    private int connectTimeout;

    /**
     * 连接断开或失败后的重连次数
     */
    private int reconnectFrequency;

    /**
     * Extra headers sent with the opening handshake.
     */
    private Map<String, String> httpHeaders;

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReconnectFrequency() {
        return reconnectFrequency;
    }

    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
