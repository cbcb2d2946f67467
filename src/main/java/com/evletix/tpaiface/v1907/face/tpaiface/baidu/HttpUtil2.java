/*
 * POSTs a UTF-8 body with an access token in the query and returns the reply as text; read also
 * serves the token request in this package.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil2 {

    public static String post(String requestUrl, String accessToken, String contentType, String params, int timeout)
            throws Exception {
        // Only the token is URL-encoded; requestUrl is used as given.
        URL url = new URL(requestUrl + "?access_token=" + URLEncoder.encode(accessToken, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Error replies come back as text too: statuses of 400 and above read the error
            // stream, so callers cannot tell them apart by return type.
            return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
        } finally {
            conn.disconnect();
        }
    }

    static String read(InputStream in) throws Exception {
        // A missing error stream yields an empty string.
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
