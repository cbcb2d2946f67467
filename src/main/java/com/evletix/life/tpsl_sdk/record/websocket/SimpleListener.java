/*
 * Gives every SocketListener callback an empty body, so a subclass overrides only the events it
 * handles and ignores the rest.
 */
package com.evletix.life.tpsl_sdk.record.websocket;

import com.evletix.life.tpsl_sdk.record.websocket.response.ErrorResponse;

/**
 * <p>
 * SocketListener 的空实现, 只需重写关心的回调
 */
public abstract class SimpleListener implements SocketListener {

    @Override
    public void onConnected() {
    }

    @Override
    public <T> void onMessage(String message, T data) {
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {
    }
}
