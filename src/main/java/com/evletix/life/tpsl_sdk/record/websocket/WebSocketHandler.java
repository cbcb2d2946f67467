/*
 * Keeps one WebSocketManager per key in a class-wide map. Creating under a taken key destroys the
 * old connection first, and a manager's destroy unregisters it.
 */
package com.evletix.life.tpsl_sdk.record.websocket;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 按 key 管理 WebSocket 连接
 */
public class WebSocketHandler {

    private static final Map<String, WebSocketManager> MANAGERS = new HashMap<>();

    /**
     * 创建一个连接并以 key 保存; 同一 key 已有的连接先销毁. 需调用 start() 才开始连接
     */
    public static synchronized WebSocketManager initGeneralWebSocket(String key, WebSocketSetting setting) {
        WebSocketManager old = MANAGERS.remove(key);
        if (old != null) {
            old.destroy();
        }
        WebSocketManager manager = new WebSocketManager(key, setting);
        MANAGERS.put(key, manager);
        return manager;
    }

    static synchronized void remove(String key, WebSocketManager manager) {
        // Compared by identity, so destroying a replaced manager cannot evict the newer one
        // registered under the same key.
        if (MANAGERS.get(key) == manager) {
            MANAGERS.remove(key);
        }
    }
}
