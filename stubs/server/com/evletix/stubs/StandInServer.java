package com.evletix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the servers the app talks to (update service, face API, Baidu liveness, TPSL APIs, e-sign,
 * speech WebSocket, COS): one program on 127.0.0.1 at a free port, state in memory, loaded from fixtures.
 * Each service is a {@link Part}; the first part that takes a path answers it.
 */
public class StandInServer {

    /** One stand-in service: answers the requests under its paths from its state. */
    public interface Part {
        boolean takes(String path);

        MockResponse answer(RecordedRequest request) throws Exception;

        /** State from the fixtures file (the whole object; each part reads its own section). */
        default void load(JsonObject fixtures) {
        }
    }

    public static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final List<Part> parts = new ArrayList<>();
    private String base;

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        // the parts, one line each (update service, face API, TPSL APIs, ...)
        s.parts.add(new TpslPart());
        s.parts.add(new TpslRecordPart(s.part(TpslPart.class)));
        s.parts.add(new TpslAiPart());
        s.parts.add(new SpeechRecognitionPart());
        s.parts.add(new UpdatePart());
        s.parts.add(new FacePart());
        s.parts.add(new BaiduPart());
        s.parts.add(new KeyValuePart());
        s.parts.add(new EsignPart());
        s.parts.add(new UploadPart(s.part(TpslPart.class)));
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                for (Part p : s.parts) {
                    if (p.takes(path)) {
                        try {
                            return p.answer(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                        }
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        s.server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        s.base = "http://127.0.0.1:" + s.server.getPort() + "/";
        return s;
    }

    /** e.g. http://127.0.0.1:PORT/ */
    public String base() {
        return base;
    }

    public <T extends Part> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) return type.cast(p);
        }
        return null;
    }

    public void load(JsonObject fixtures) {
        for (Part p : parts) p.load(fixtures);
    }

    public void load(String fixturesFile) throws IOException {
        load(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(fixturesFile)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(body instanceof String ? (String) body : GSON.toJson(body));
    }
}
