/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), which no registry serves: only the members the app calls.
 * Result of SpeechSynthesizer.auth: the licence for the offline part of MIX mode is a server's, so this
 * stand-in's auth always refuses (online synthesis, which the stand-in plays, goes on).
 */
package com.baidu.tts.auth;

public class AuthInfo {

    public static class TtsError {
        private final String detailMessage;

        public TtsError(String detailMessage) {
            this.detailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return detailMessage;
        }
    }

    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
