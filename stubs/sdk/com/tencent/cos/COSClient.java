/*
 * putObjectAsyn marks the request as running in a concurrent map before its thread starts, so a
 * cancelTask made at once still finds the entry; cancelTask only replaces an entry that is still
 * present, so it does nothing once the upload has ended. The slice loop returns "cancelled" once
 * the entry is no longer true. upload then removes the entry and picks onCancel, or onSuccess for
 * a null message, or else onFailed. A reply body that is not JSON gets the HTTP status as its code
 * and the status plus body as its message.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.task.listener.IUploadTaskListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Tencent COS SDK's client (the SDK is not served by a registry). It uploads for real to a
 * COS-like object store whose address is the system property {@code cos.server} (the stand-in server): the
 * file at srcPath is checked against its SHA-1, then sent in sliceSize slices (init, one request per slice,
 * finish) with the bucket, cosPath, region and sign; progress is reported per slice and success or failure
 * from the store's answer. Callbacks come on the upload's own thread.
 */
public class COSClient {
    private final String appId;
    private final COSClientConfig config;
    private final Map<Integer, Boolean> running = new ConcurrentHashMap<>();

    public COSClient(Context context, String appId, COSClientConfig config, String persistenceId) {
        this.appId = appId;
        this.config = config;
    }

    public void putObjectAsyn(final PutObjectRequest request) {
        running.put(request.getRequestId(), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(request);
            }
        }, "cos-upload-" + request.getRequestId()).start();
    }

    public void cancelTask(int requestId) {
        running.replace(requestId, false);
    }

    private void upload(PutObjectRequest request) {
        IUploadTaskListener listener = request.getListener();
        String msg;
        try {
            msg = send(request);
        } catch (Exception e) {
            msg = "upload failed: " + e;
        }
        Boolean state = running.remove(request.getRequestId());
        if (Boolean.FALSE.equals(state)) {
            listener.onCancel(request, new COSResult("cancelled"));
        } else if (msg == null) {
            listener.onSuccess(request, new COSResult("SUCCESS"));
        } else {
            listener.onFailed(request, new COSResult(msg));
        }
    }

    /** Returns null once the store has the object, else the reason it has not. */
    private String send(PutObjectRequest request) throws Exception {
        String server = System.getProperty("cos.server");
        if (server == null || server.isEmpty()) return "no object store: system property cos.server is not set";
        File file = new File(request.getSrcPath());
        if (!file.isFile()) return "file not found: " + request.getSrcPath();

        long total = file.length();
        int slice = request.getSliceFlag() && request.getSliceSize() > 0 ? request.getSliceSize() : (int) Math.max(total, 1);
        String path = request.getCosPath().startsWith("/") ? request.getCosPath().substring(1) : request.getCosPath();
        String url = (server.endsWith("/") ? server : server + "/") + "cos/" + request.getBucket() + "/" + path;

        JSONObject init = call(url + "?op=init&appId=" + enc(appId) + "&region=" + enc(config.getEndPoint())
                + "&size=" + total + "&sliceSize=" + slice + "&sha=" + enc(request.getSha()),
                request.getSign(), new byte[0]);
        if (init.optInt("code", -1) != 0) return init.optString("message");
        String session = init.getJSONObject("data").getString("session");

        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long offset = 0;
            while (offset < total) {
                if (!Boolean.TRUE.equals(running.get(request.getRequestId()))) return "cancelled";
                byte[] bytes = new byte[(int) Math.min(slice, total - offset)];
                in.readFully(bytes);
                JSONObject r = call(url + "?op=slice&session=" + enc(session) + "&offset=" + offset, request.getSign(), bytes);
                if (r.optInt("code", -1) != 0) return r.optString("message");
                offset += bytes.length;
                request.getListener().onProgress(request, offset, total);
            }
        }
        JSONObject done = call(url + "?op=finish&session=" + enc(session), request.getSign(), new byte[0]);
        return done.optInt("code", -1) == 0 ? null : done.optString("message");
    }

    private static JSONObject call(String url, String sign, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setRequestProperty("Authorization", sign == null ? "" : sign);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
        }
        String text = buf.toString("UTF-8");
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject().put("code", code).put("message", "HTTP " + code + " " + text);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
