package com.evletix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the TPSL speech recogniser (WebSocket tpslvoice/ws/v1/check/voiceanswer). It cannot transcribe:
 * it acks the type-1 init, then reads the base64 16-bit PCM frames (type 2) and judges "answer heard" from the
 * audio itself: speech-level energy in enough frames of a recent span. Then it answers success:true; until then
 * it answers success:false every few frames. voiceText stays empty.
 */
public class SpeechRecognitionPart implements StandInServer.Part {
    /** RMS of a 16-bit frame that counts as speech (about -30 dBFS). */
    static final double SPEECH_RMS = 1000;
    /** "heard": at least VOICED of the last SPAN frames (32 ms each) carry speech. */
    static final int SPAN = 40;
    static final int VOICED = 12;
    static final int ANSWER_EVERY = 8;

    /** One connection: what the app sent and what was judged. */
    public static class Session {
        public volatile JsonObject init;
        public volatile int frames;
        public volatile boolean heard;
    }

    private final List<Session> sessions = new ArrayList<>();

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    @Override
    public boolean takes(String path) {
        return path.startsWith("/tpslvoice/ws/v1/check/voiceanswer");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return new MockResponse().setResponseCode(401);
        }
        Session session = new Session();
        synchronized (this) {
            sessions.add(session);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            final boolean[] recent = new boolean[SPAN];

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                int type = message.get("type").getAsInt();
                JsonObject content = message.getAsJsonObject("content");
                if (type == 1) {
                    session.init = content;
                    webSocket.send(reply(1, true, "", null));
                } else if (type == 2 && session.init != null && !session.heard) {
                    byte[] pcm = Base64.getDecoder().decode(content.get("voiceData").getAsString());
                    boolean voiced = rms(pcm) >= SPEECH_RMS;
                    recent[session.frames % SPAN] = voiced;
                    session.frames++;
                    int count = 0;
                    for (boolean v : recent) if (v) count++;
                    if (count >= VOICED) {
                        session.heard = true;
                        webSocket.send(reply(2, true, "听到肯定回答", ""));
                    } else if (session.frames % ANSWER_EVERY == 0) {
                        webSocket.send(reply(2, false, "未听到回答", ""));
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // the app closes without a close frame when it destroys the connection
            }
        });
    }

    static double rms(byte[] pcm) {
        double sum = 0;
        int n = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    private static String reply(int type, boolean success, String desc, String voiceText) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("success", success);
        data.addProperty("desc", desc);
        if (voiceText == null) {
            data.add("result", null);
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("voiceText", voiceText);
            result.addProperty("last", false);
            data.add("result", result);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "");
        body.add("data", data);
        return body.toString();
    }
}
