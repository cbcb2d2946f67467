/*
 * Callbacks for exit, log or exception messages, and a file size.
 */
package com.evletix.life.tpsl_sdk.record.thread;

public interface LogThreadCallback {
    void onExit();

    void onException(String msg, boolean isException);

    void onVideoFileSize(Long fileSize);
}
