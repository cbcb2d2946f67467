package com.evletix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the TPSL business API's upload calls (under the business base, easyrecord/): newSign (where and
 * with which sign the zip goes to the object store), setRecordStatusUploading, uploadVideoInfo (the zip must be
 * in the store at zipUrl; records the video and pictures) and rerecord. They read and change the policies of
 * the TPSL stand-in (recordStatus: J uploading, then finished; W pending again after a re-record).
 */
public class UploadPart implements StandInServer.Part {
    private static final String BASE = "/easyrecord/api/interface/";
    static final String FINISHED = "D";

    /** What newSign handed out for one contNo. */
    public static class Grant {
        public final String bucket;
        public final String path;
        public final String serialNum;

        Grant(String bucket, String path, String serialNum) {
            this.bucket = bucket;
            this.path = path;
            this.serialNum = serialNum;
        }
    }

    private final CosStorePart store;
    private final Function<String, JsonObject> policies;
    public final Map<String, Grant> grants = new LinkedHashMap<>();
    /** uploadVideoInfo bodies by contNo. */
    public final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    private int next = 1;

    /** policies: the TPSL stand-in's policy (list item) for a contNo, or null. */
    public UploadPart(CosStorePart store, Function<String, JsonObject> policies) {
        this.store = store;
        this.policies = policies;
    }

    @Override
    public boolean takes(String path) {
        return path.equals(BASE + "QcloudController/newSign") || path.equals(BASE + "AppRecordController/setRecordStatusUploading")
                || path.equals(BASE + "AppRecordController/uploadVideoInfo") || path.equals(BASE + "AppRecordController/rerecord");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String contNo = body.has("contNo") ? body.get("contNo").getAsString() : "";
        JsonObject policy = policies.apply(contNo);
        if (policy == null) return EsignPart.fail(1, "no policy " + contNo);
        JsonObject data = new JsonObject();
        data.addProperty("contNo", contNo);
        if (path.endsWith("/newSign")) {
            String bucket = body.get("bucketName").getAsString();
            String dir = "/video/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + contNo + "/";
            String fileName = body.get("fileName").getAsString();
            Grant g = new Grant(bucket, dir + fileName, "SN" + contNo + "-" + next++);
            grants.put(contNo, g);
            data.addProperty("fileName", fileName);
            data.addProperty("sign", store.sign(g.bucket, g.path));
            data.addProperty("dir", dir);
            data.addProperty("serialNum", g.serialNum);
            data.addProperty("region", store.region);
            data.addProperty("isMove", false);
            data.addProperty("bucket", g.bucket);
            data.addProperty("path", g.path);
        } else if (path.endsWith("/setRecordStatusUploading")) {
            policy.addProperty("recordStatus", "J");
            policy.addProperty("deviceId", body.get("deviceId").getAsString());
            policy.addProperty("recordDateTime", body.get("recordDateTime").getAsString());
        } else if (path.endsWith("/uploadVideoInfo")) {
            Grant g = grants.get(contNo);
            String zipUrl = body.has("zipUrl") ? body.get("zipUrl").getAsString() : "";
            if (g == null || !g.path.equals(zipUrl) || !g.serialNum.equals(body.get("serialNum").getAsString())) {
                return EsignPart.fail(2, "zipUrl or serialNum was not issued for " + contNo);
            }
            if (store.object(g.bucket, zipUrl) == null) return EsignPart.fail(3, "no object at " + zipUrl);
            uploads.put(contNo, body);
            policy.addProperty("recordStatus", FINISHED);
            policy.addProperty("uploadDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else {
            policy.addProperty("recordStatus", "W");
            grants.remove(contNo);
        }
        return EsignPart.ok(data);
    }
}
