/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), which no registry serves: only the members the app calls.
 * It makes no sound: speak(text) plays the text's duration as a speaker would (PARAM_SPEED sets the pace),
 * calling the listener's start, progress and finish callbacks on the synthesizer's own thread.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    /** Milliseconds per character at speed 0; speed 0..9 divides it by speed + 1 (speed 7: 150 ms). */
    static final long MS_PER_CHAR_AT_0 = 1200;

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private final Map<String, String> params = new HashMap<>();
    private boolean initialized;
    private volatile boolean paused;
    private final AtomicInteger utterances = new AtomicInteger();
    private ExecutorService speaker;
    private Future<?> current;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        params.put("appid", appId);
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        params.put("apikey", apiKey);
        params.put("secretkey", secretKey);
        return 0;
    }

    /**
     * auth ignores its mode and always returns a failed AuthInfo, while the real SDK's auth
     * succeeds when the licence is valid.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new AuthInfo.TtsError("离线授权不可用(授权服务无法访问)"));
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** 0 once a context is set. */
    public synchronized int initTts(TtsMode mode) {
        if (context == null || mode == null) return -1;
        initialized = true;
        if (speaker == null) speaker = Executors.newSingleThreadExecutor(r -> new Thread(r, "tts-speaker"));
        return 0;
    }

    public synchronized int speak(String text) {
        final String id = String.valueOf(utterances.getAndIncrement());
        final SpeechSynthesizerListener l = listener;
        if (!initialized) {
            if (l != null) new Thread(() -> l.onError(id, new SpeechError(-1, "not initialized")), "tts-speaker").start();
            return -1;
        }
        paused = false;
        final long total = durationMs(text);
        current = speaker.submit(() -> {
            try {
                // onSynthesizeDataArrived is never called here; the real SDK hands audio chunks to
                // it during synthesis.
                if (l != null) {
                    l.onSynthesizeStart(id);
                    l.onSynthesizeFinish(id);
                    l.onSpeechStart(id);
                }
                long step = Math.max(1, total / 10);
                for (int i = 1; i <= 10; i++) {
                    Thread.sleep(step);
                    while (paused) Thread.sleep(50);
                    if (l != null) l.onSpeechProgressChanged(id, text.length() * i / 10);
                }
                if (l != null) l.onSpeechFinish(id);
            } catch (InterruptedException stopped) {
                // stop()/release() ended this utterance: no finish callback
            }
        });
        return 0;
    }

    long durationMs(String text) {
        int speed = 5;
        try {
            speed = Integer.parseInt(params.getOrDefault(PARAM_SPEED, "5"));
        } catch (NumberFormatException ignored) {
        }
        speed = Math.max(0, Math.min(9, speed));
        return text.length() * MS_PER_CHAR_AT_0 / (speed + 1);
    }

    public int pause() {
        paused = true;
        return 0;
    }

    public synchronized int stop() {
        paused = false;
        if (current != null) current.cancel(true);
        current = null;
        return 0;
    }

    public synchronized void release() {
        stop();
        if (speaker != null) speaker.shutdownNow();
        speaker = null;
        initialized = false;
        listener = null;
        context = null;
    }
}
