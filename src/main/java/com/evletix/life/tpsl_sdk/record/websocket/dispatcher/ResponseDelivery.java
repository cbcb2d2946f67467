package com.evletix.life.tpsl_sdk.record.websocket.dispatcher;

import com.evletix.life.tpsl_sdk.record.websocket.SocketListener;

/**
 * <p>
 * 网络回应分发
 */
public interface ResponseDelivery extends SocketListener {

    /**
     * 添加状态回调
     */
    void addListener(SocketListener listener);

    /**
     * 清除所有状态回调
     */
    void clear();

    /**
     * 检测是否有状态监听器
     */
    boolean isEmpty();

    /**
     * 移除状态回调
     */
    void removeListener(SocketListener listener);

}
