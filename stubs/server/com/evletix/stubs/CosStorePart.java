/*
 * Requests must carry as Authorization the hex HMAC-SHA1 of bucket/path under a key drawn at
 * random per instance, so a sign holds only for one server's life. init checks the region and that
 * the bucket's other objects plus the new size fit the quota; an object being replaced at the same
 * key is not counted. It then opens session S1, S2 and so on. slice keeps bytes by offset if they
 * fit the declared size. finish drops the session and stores the object only if the slices run
 * from 0 to size without gaps and the SHA-1 matches, ignoring case.
 */
package com.evletix.stubs;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.evletix.stubs.TpslPart.reply;

/**
 * Stand-in for Tencent COS, the object store the upload goes to (the COS client stand-in in stubs/sdk talks to
 * it at the system property cos.server): {@code POST /cos/<bucket>/<path>?op=init|slice|finish}. It checks the
 * sign (issued by newSign for that bucket and path), keeps the slices of each upload session, and on finish
 * assembles the object and checks its SHA-1 before storing it. Fixtures section "cos": {"region", "quotaBytes"}:
 * an upload that would take the bucket past its quota is refused.
 */
public class CosStorePart implements StandInServer.Part {
    private static final String PREFIX = "/cos/";

    private static class Session {
        final String key;
        final long size;
        final String sha;
        final TreeMap<Long, byte[]> slices = new TreeMap<>();

        Session(String key, long size, String sha) {
            this.key = key;
            this.size = size;
            this.sha = sha;
        }
    }

    private final byte[] secret = new byte[20];
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Stored objects by "bucket/path" (path without its leading slash). */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    public String region = "sh";
    private long quotaBytes = Long.MAX_VALUE;
    private int next = 1;

    public CosStorePart() {
        new SecureRandom().nextBytes(secret);
    }

    @Override
    public boolean takes(String path) {
        return path.startsWith(PREFIX);
    }

    @Override
    public synchronized void load(JsonObject fixtures) {
        JsonObject c = fixtures.getAsJsonObject("cos");
        if (c == null) return;
        if (c.has("region")) region = c.get("region").getAsString();
        if (c.has("quotaBytes")) quotaBytes = c.get("quotaBytes").getAsLong();
    }

    /** The sign that allows a put of bucket/path (newSign hands it out). */
    public String sign(String bucket, String path) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return hex(mac.doFinal((bucket + "/" + strip(path)).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized byte[] object(String bucket, String path) {
        return objects.get(bucket + "/" + strip(path));
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String rest = url.encodedPath().substring(PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash <= 0) return reply(-1, "no bucket or path", null);
        String bucket = rest.substring(0, slash);
        String path = rest.substring(slash + 1);
        String key = bucket + "/" + path;
        if (!sign(bucket, path).equals(request.getHeader("Authorization"))) return reply(-97, "sign check failed", null);
        String op = url.queryParameter("op");
        if ("init".equals(op)) {
            long size = Long.parseLong(url.queryParameter("size"));
            if (!region.equals(url.queryParameter("region"))) return reply(-95, "wrong region", null);
            long used = 0;
            for (Map.Entry<String, byte[]> o : objects.entrySet()) {
                if (o.getKey().startsWith(bucket + "/") && !o.getKey().equals(key)) used += o.getValue().length;
            }
            if (used + size > quotaBytes) return reply(-96, "bucket quota exceeded", null);
            String id = "S" + next++;
            sessions.put(id, new Session(key, size, url.queryParameter("sha")));
            JsonObject data = new JsonObject();
            data.addProperty("session", id);
            return reply(0, "SUCCESS", data);
        }
        Session s = sessions.get(url.queryParameter("session"));
        if (s == null || !s.key.equals(key)) return reply(-2, "no such upload session", null);
        if ("slice".equals(op)) {
            long offset = Long.parseLong(url.queryParameter("offset"));
            byte[] bytes = request.getBody().readByteArray();
            if (offset < 0 || offset + bytes.length > s.size) return reply(-3, "slice out of range", null);
            s.slices.put(offset, bytes);
            return reply(0, "SUCCESS", null);
        }
        if ("finish".equals(op)) {
            sessions.remove(url.queryParameter("session"));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (Map.Entry<Long, byte[]> e : s.slices.entrySet()) {
                if (e.getKey() != all.size()) return reply(-5, "missing slice at " + all.size(), null);
                all.write(e.getValue());
            }
            if (all.size() != s.size) return reply(-5, "object incomplete", null);
            byte[] bytes = all.toByteArray();
            if (!hex(MessageDigest.getInstance("SHA-1").digest(bytes)).equalsIgnoreCase(s.sha)) return reply(-6, "sha1 mismatch", null);
            objects.put(key, bytes);
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://" + request.getHeader("Host") + PREFIX + key);
            data.addProperty("size", bytes.length);
            return reply(0, "SUCCESS", data);
        }
        return reply(-1, "unknown op " + op, null);
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
