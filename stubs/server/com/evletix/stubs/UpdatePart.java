package com.evletix.stubs;

import com.caucho.hessian.server.HessianSkeleton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the update service (TisUpgradePlugin, com.example.downloadapk): the Hessian service at
 * mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl, decoded and answered by Hessian's own
 * server side, and the APK download under apk/ (Content-Length; 206 for a Range request).
 * Fixtures section "update": switch (Y/N), release (RELEASE_CODE, UPDATE_TIPS, FORCEUPDATE, HAVE_ACTIVE,
 * FREEUPDATE, UPDATE_CYCLE; FILE_SIZE defaults to the APK's length), apk (file served), paths (pathId,
 * pathRatio, minInterval, maxInterval; updatedownloadPath defaults to the APK's address), bytesPerSecond
 * (optional, a slow link). updateRecord calls are kept in records.
 */
public class UpdatePart implements StandInServer.Part {

    static final String SERVICE = "/mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl";

    /** The service as the client calls it (overloaded names: updateSwitch_string, ...); replies carry resultObj. */
    public interface Service {
        Map<String, Object> updateSwitch(String appType);

        Map<String, Object> getLastVersionId(String currentVersion, String appType, String isIos, String isIosSeven);

        Map<String, Object> getUpdateDownloadPath(String appType, String osType);

        void updateRecord(String appType, String pathId, String url, String ratio, String randNum);
    }

    private JsonObject state = new JsonObject();
    private String base;
    /** updateRecord calls: appType, pathId, url, ratio, randNum. */
    public final List<List<String>> records = new ArrayList<>();
    /** The appType of every service call, in order. */
    public final List<String> calls = new ArrayList<>();

    private final HessianSkeleton skeleton = new HessianSkeleton(new Service() {
        @Override
        public Map<String, Object> updateSwitch(String appType) {
            calls.add("updateSwitch " + appType);
            Map<String, String> m = new HashMap<>();
            m.put("switch", text(state, "switch", "N"));
            return result(m);
        }

        @Override
        public Map<String, Object> getLastVersionId(String currentVersion, String appType, String isIos, String isIosSeven) {
            calls.add("getLastVersionId " + currentVersion + " " + appType);
            Map<String, String> m = strings(state.getAsJsonObject("release"));
            File apk = apk();
            if (!m.containsKey("FILE_SIZE") && apk != null) m.put("FILE_SIZE", String.valueOf(apk.length()));
            return result(m);
        }

        @Override
        public Map<String, Object> getUpdateDownloadPath(String appType, String osType) {
            calls.add("getUpdateDownloadPath " + appType + " " + osType);
            ArrayList<HashMap<String, String>> paths = new ArrayList<>();
            if (state.has("paths")) {
                for (JsonElement e : state.getAsJsonArray("paths")) {
                    HashMap<String, String> p = strings(e.getAsJsonObject());
                    String url = p.get("updatedownloadPath");
                    if (url == null) url = "apk/" + apk().getName();
                    if (!url.contains("://")) url = base + url;
                    p.put("updatedownloadPath", url);
                    paths.add(p);
                }
            }
            return result(paths);
        }

        @Override
        public void updateRecord(String appType, String pathId, String url, String ratio, String randNum) {
            synchronized (records) {
                records.add(Arrays.asList(appType, pathId, url, ratio, randNum));
            }
        }
    }, Service.class);

    @Override
    public boolean takes(String path) {
        return path.equals(SERVICE) || path.startsWith("/apk/");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        base = "http://" + request.getHeader("Host") + "/";
        if (request.getPath().startsWith("/apk/")) return download(request);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        skeleton.invoke(request.getBody().inputStream(), out);
        return new MockResponse().setHeader("Content-Type", "x-application/hessian").setBody(new Buffer().write(out.toByteArray()));
    }

    private MockResponse download(RecordedRequest request) throws Exception {
        File apk = apk();
        if (apk == null || !request.getPath().equals("/apk/" + apk.getName())) return new MockResponse().setResponseCode(404);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        int from = 0;
        String range = request.getHeader("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of the Range header is read. A bounded request such as
            // bytes=100-199 therefore still gets every byte from 100 to the end of the APK, with a
            // Content-Range that matches. A server that honours HTTP byte ranges would send only
            // bytes 100 to 199.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) return new MockResponse().setResponseCode(416);
        }
        MockResponse r = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(bytes, from, bytes.length - from));
        if (range != null) {
            r.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        if (state.has("bytesPerSecond")) r.throttleBody(state.get("bytesPerSecond").getAsLong() / 10, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return r;
    }

    @Override
    public synchronized void load(JsonObject fixtures) {
        if (fixtures.has("update")) state = fixtures.getAsJsonObject("update");
    }

    private File apk() {
        return state.has("apk") ? new File(state.get("apk").getAsString()) : null;
    }

    private static Map<String, Object> result(Object resultObj) {
        Map<String, Object> r = new HashMap<>();
        r.put("resultObj", resultObj);
        return r;
    }

    private static HashMap<String, String> strings(JsonObject o) {
        HashMap<String, String> m = new HashMap<>();
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
        }
        return m;
    }

    private static String text(JsonObject o, String key, String otherwise) {
        return o.has(key) ? o.get(key).getAsString() : otherwise;
    }
}
