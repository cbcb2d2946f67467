/*
 * Owns one client built from a WebSocketSetting: start opens it, each close schedules a delayed
 * restart within a limit, and destroy ends it for good. Open and message events arrive on the
 * socket thread and are reposted to the main thread, where listeners run only if the manager is
 * not destroyed. send writes straight to the open client and reports failures through the same
 * listeners. The manager lock guards the client field.
 */
package com.evletix.life.tpsl_sdk.record.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evletix.life.tpsl_sdk.record.websocket.response.ErrorResponse;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 一个 WebSocket 连接: 连接、发送、断开重连, 回调切到主线程
 */
public class WebSocketManager {

    private static final String TAG = "websocket";

    /**
     * 两次重连之间的间隔, 毫秒
     */
    private static final long RECONNECT_INTERVAL = 1000;

    private final String key;

    private final WebSocketSetting setting;

    /**
     * Copy-on-write, so a listener may add or remove listeners while callbacks iterate.
     */
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebSocketClient client;

    /**
     * Restarts since the last successful open; onOpen resets it to zero.
     */
    private int reconnectCount = 0;

    /**
     * Volatile because send and the posted callbacks read it without the lock.
     */
    private volatile boolean destroyed = false;

    WebSocketManager(String key, WebSocketSetting setting) {
        this.key = key;
        this.setting = setting;
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    /**
     * 开始连接, 已连接时不做处理
     */
    public synchronized void start() {
        if (destroyed || (client != null && client.isOpen())) {
            return;
        }
        client = new WebSocketClient(URI.create(setting.getConnectUrl()), new Draft_6455(),
                setting.getHttpHeaders(), setting.getConnectTimeout()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "connected " + setting.getConnectUrl());
                reconnectCount = 0;
                mainHandler.post(() -> {
                    if (!destroyed) {
                        for (SocketListener listener : listeners) listener.onConnected();
                    }
                });
            }

            @Override
            public void onMessage(String message) {
                mainHandler.post(() -> {
                    if (!destroyed) {
                        // The raw text is passed as both message and data.
                        for (SocketListener listener : listeners) listener.onMessage(message, message);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "closed " + code + " " + reason);
                WebSocketManager.this.reconnect(this);
            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "error " + ex);
            }
        };
        client.connect();
    }

    /**
     * 非主动断开时, 在 reconnectFrequency 次以内重新连接
     */
    private synchronized void reconnect(WebSocketClient closed) {
        // With reconnectFrequency 3, three closes without an open between them schedule three
        // restarts and the fourth close stops; 0 never restarts.
        if (destroyed || closed != client || reconnectCount >= setting.getReconnectFrequency()) {
            return;
        }
        reconnectCount++;
        mainHandler.postDelayed(() -> {
            synchronized (WebSocketManager.this) {
                // Checked again after the delay, since destroy or a manual start may have run
                // meanwhile.
                if (!destroyed && closed == client) {
                    client = null;
                    start();
                }
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * 发送文本; 未连接或发送失败时回调 onSendDataError
     */
    public void send(String text) {
        // Read once, so the open check and the write use the same client even if a restart swaps
        // the field.
        WebSocketClient current = client;
        Throwable cause = null;
        if (current != null && current.isOpen()) {
            try {
                current.send(text);
                return;
            } catch (Exception e) {
                cause = e;
            }
        }
        // Nothing is reported after destroy; otherwise cause stays null when no open client
        // existed.
        if (destroyed) {
            return;
        }
        ErrorResponse error = new ErrorResponse(text, cause);
        mainHandler.post(() -> {
            for (SocketListener listener : listeners) listener.onSendDataError(error);
        });
    }

    /**
     * 断开连接, 不再重连, 清除回调
     */
    public synchronized void destroy() {
        destroyed = true;
        listeners.clear();
        // Drops queued callbacks and the pending restart so none of them runs later.
        mainHandler.removeCallbacksAndMessages(null);
        if (client != null) {
            // The resulting close event reaches reconnect, which returns at once because destroyed
            // is set.
            client.close();
            client = null;
        }
        WebSocketHandler.remove(key, this);
    }
}
