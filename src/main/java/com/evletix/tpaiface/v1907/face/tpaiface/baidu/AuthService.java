/*
 * Fetches an OAuth access token with the client-credentials grant, sending the debug or release
 * key pair in the query string. Every failure, including a non-200 reply or a reply without the
 * token field, ends in null.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AuthService {
    private static final String TAG = "AuthService";
    // 应用的 API Key / Secret Key
    private static final String API_KEY_DEBUG = "BAIDU_API_KEY_DEBUG";
    private static final String SECRET_KEY_DEBUG = "BAIDU_SECRET_KEY_DEBUG";
    private static final String API_KEY = "BAIDU_API_KEY";
    private static final String SECRET_KEY = "BAIDU_SECRET_KEY";

    /** access_token from the key pair, or null */
    public static String getAuth(Boolean debug, int timeout) {
        // A null debug flag counts as false.
        boolean d = debug != null && debug;
        try {
            // A JVM system property can replace the default host.
            URL url = new URL(System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/oauth/2.0/token?grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(d ? API_KEY_DEBUG : API_KEY, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(d ? SECRET_KEY_DEBUG : SECRET_KEY, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // The same timeout, in milliseconds, bounds both connecting and reading.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                // getString throws when access_token is missing; the catch below turns that into
                // null.
                return new JSONObject(HttpUtil2.read(conn.getInputStream())).getString("access_token");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAuth: " + e);
        }
        return null;
    }
}
