package com.evletix.stubs;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the TPSL business API's upload calls (under the business base, easyrecord/): newSign (where and
 * with which sign the zip goes to the object store), setRecordStatusUploading, uploadVideoInfo (the zip must be
 * in the store at zipUrl; records the video and pictures) and rerecord. They read and change the policies of
 * the TPSL stand-in (recordStatus: J uploading, then P, the finished list; W pending again after a re-record),
 * behind its token and busy checks. It also serves the object store the COS client uploads to ({@link #store}).
 */
public class UploadPart implements StandInServer.Part {
    static final String FINISHED = "P";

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

    private final TpslPart tpsl;
    public final CosStorePart store = new CosStorePart();
    public final Map<String, Grant> grants = new LinkedHashMap<>();
    /** uploadVideoInfo bodies by contNo. */
    public final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    private int next = 1;

    public UploadPart(TpslPart tpsl) {
        this.tpsl = tpsl;
        for (String path : new String[]{"QcloudController/newSign", "AppRecordController/setRecordStatusUploading",
                "AppRecordController/uploadVideoInfo", "AppRecordController/rerecord"}) {
            tpsl.route("api/interface/" + path, (r, body) -> upload(path, body));
        }
    }

    /** The TPSL stand-in's policy (list item) with this contNo, or null. */
    private JsonObject policy(String contNo) {
        for (JsonObject p : tpsl.state.policies) if (contNo.equals(TpslPart.str(p, "contNo"))) return p;
        return null;
    }

    /** The upload calls are routes of the TPSL stand-in; this part takes the object store's paths. */
    @Override
    public boolean takes(String path) {
        return store.takes(path);
    }

    @Override
    public void load(JsonObject fixtures) {
        store.load(fixtures);
    }

    @Override
    public MockResponse answer(RecordedRequest request) throws Exception {
        return store.answer(request);
    }

    private synchronized MockResponse upload(String path, JsonObject body) {
        String contNo = TpslPart.str(body, "contNo");
        JsonObject policy = policy(contNo);
        if (policy == null) return TpslPart.reply(1, "无此保单 " + contNo, null);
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
                return TpslPart.reply(2, "zipUrl或serialNum不符 " + contNo, null);
            }
            if (store.object(g.bucket, zipUrl) == null) return TpslPart.reply(3, "未找到上传文件 " + zipUrl, null);
            uploads.put(contNo, body);
            policy.addProperty("recordStatus", FINISHED);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            policy.addProperty("uploadDateTime", now);
            policy.addProperty("finishDateTime", now);
        } else {
            policy.addProperty("recordStatus", "W");
            grants.remove(contNo);
        }
        return TpslPart.reply(0, "成功", data);
    }
}
