/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), which no registry serves: only the members the app calls.
 * Synthesis mode.
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
