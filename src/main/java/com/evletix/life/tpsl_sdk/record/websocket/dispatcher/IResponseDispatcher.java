package com.evletix.life.tpsl_sdk.record.websocket.dispatcher;

/**
 * <p>
 * 回应分发器
 */
public interface IResponseDispatcher {
}
