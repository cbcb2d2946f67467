/*
 * Sends one form or multipart POST per call to a base address plus an action path and returns the
 * reply body as UTF-8 text. post encodes the fields as a URL-encoded form; post_file writes them
 * as multipart parts followed by the JPEG file, building the whole body in memory first. Both end
 * in send, which owns the connection.
 */
package com.evletix.tpaiface.v1907.face.tpfrec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one action of the face service: URL/action, form fields, and for post_file the JPEG as "imageFile".
 */
public class HttpPoster {
    /**
     * Fixed once per class load from the clock, so every multipart request from this process
     * shares the same boundary.
     */
    private static final String BOUNDARY = "----tpfrec" + Long.toHexString(System.nanoTime());
    private final String url;

    public HttpPoster(String url) {
        // Ensures one trailing slash, so base "svc" and action "x" give "svc/x".
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public String post(String action, HashMap<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Null values become empty strings; field order follows the HashMap's iteration order.
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return send(action, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
    }

    public String post_file(String action, HashMap<String, String> params, String jpegPath) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each field is its own part; null values are sent empty.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        File f = new File(jpegPath);
        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"imageFile\"; filename=\""
                + f.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        // The whole file is read into memory; a missing file throws before any connection opens.
        body.write(read(new FileInputStream(f)));
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return send(action, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
    }

    private String send(String action, String contentType, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + action).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // An error status makes getInputStream throw, so failures surface as exceptions rather
            // than returned text.
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        in.close();
        return buf.toByteArray();
    }
}
