package com.evletix.stubs;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for tpaiface's key-value service (keyvalue.KeyValueClient, host from the system property
 * tpaiface.kv): GET face/tpaiface/kv?q=type=text1~action=get|put~k=KEY~v=VALUE~ (URL-encoded).
 * put stores v under k ("null" removes it); get answers the stored value, "null" when there is none.
 * Replies use the request's form: type=text1~action=..~k=..~v=..~
 */
public class KeyValuePart implements StandInServer.Part {

    /** The stored values by key. */
    public final Map<String, String> values = new HashMap<>();

    @Override
    public boolean takes(String path) {
        return path.startsWith("/face/tpaiface/kv?");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        String q = request.getRequestUrl().queryParameter("q");
        Map<String, String> req = new HashMap<>();
        for (String field : (q == null ? "" : q).split("~")) {
            String[] kv = field.split("=", 2);
            if (kv.length == 2) req.put(kv[0].trim(), kv[1].trim());
        }
        String action = req.get("action"), k = req.get("k"), v = req.get("v");
        if (!"text1".equals(req.get("type")) || k == null || !("get".equals(action) || "put".equals(action))) {
            return new MockResponse().setResponseCode(400).setBody("type=text1~error=bad request~");
        }
        if ("put".equals(action)) {
            if (v == null || "null".equals(v)) values.remove(k);
            else values.put(k, v);
        }
        String stored = values.get(k);
        return new MockResponse().setHeader("Content-Type", "text/plain;charset=UTF-8")
                .setBody("type=text1~action=" + action + "~k=" + k + "~v=" + (stored == null ? "null" : stored) + "~");
    }
}
