/*
 * Declares a pluggable logger whose methods v, d, i, w, wtf and e each take a tag plus a message,
 * a throwable, or both.
 */
package com.evletix.life.tpsl_sdk.record.websocket.util;

/**
 * <p>
 * Log
 */

public interface Logable {

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    /**
     * The w level has only a tag-and-throwable form, so there is no message-only warning call.
     */
    void w(String tag, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, String msg, Throwable tr);

    void wtf(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

}
