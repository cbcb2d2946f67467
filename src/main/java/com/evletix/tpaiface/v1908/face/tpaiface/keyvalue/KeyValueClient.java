/*
 * Reads and writes string values in a remote key/value store over HTTP GET. set_kv and get_kv fill
 * a KeyValueRequest, and send_request sends it through send_http_request and parses the body into
 * a KeyValueResponse. Failures are swallowed rather than thrown: writes fail silently and reads
 * return null. Calls block on the network, so test runs them on a separate thread and joins it.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.keyvalue;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class KeyValueClient {
    static String TAG = "KV";
    static String hostname1 = "kvserver.example";
    static String hostname2 = "203.0.113.2";
    /**
     * Evaluated once when the class loads, so setting the tpaiface.kv property later does not
     * change the address.
     */
    static String BASE_URL = System.getProperty("tpaiface.kv", "http://" + hostname1) +
            "/face/tpaiface";
    static String KV_ACTION = BASE_URL + "/kv";

    public static void test() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                test_in_thread();
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static void test_in_thread() {
        // Reads a set key, a missing key and a cleared key; the last write leaves pc_id at 100.
        get_kv("pc_id");

        get_kv("rec101");

        set_kv("pc_id", "101");
        get_kv("pc_id");

        set_kv("pc_id", null);
        get_kv("pc_id");

        set_kv("pc_id", "100");
    }


    public static void set_kv(String k, String v) {
        try {
            KeyValueRequest req = new KeyValueRequest();
            req.action = "put";
            // Keys are trimmed and lowercased, so " PC_ID" and "pc_id" name the same entry; a null
            // key throws, and the empty catch swallows it.
            req.k = k.trim().toLowerCase();
            // A null value stays null, and to_url_string writes it as the text v=null.
            req.v = v == null ? null : v.trim();
            KeyValueResponse response = send_request(req);
            Log.d(TAG, "set_kv: " + k + ", set response: " + response.toString());
        } catch (Exception e) {
        }
    }

    public static void set_kv(String k, int v) {
        set_kv(k, String.valueOf(v));
    }

    // key not found, return null
    public static String get_kv(String k) {
        try {
            KeyValueRequest req = new KeyValueRequest();
            req.action = "get";
            req.k = k.trim().toLowerCase();
            req.v = null;
            KeyValueResponse response = send_request(req);
            Log.d(TAG, "get_kv: " + k + ", get response: " + response.toString());
            if (response.map.containsKey("v"))
            {
                String s = response.map.get("v");
                // The literal text "null" is mapped back to null, matching how a null value is
                // written, so a null result means missing, cleared or failed alike.
                if ("null".equals(s))
                {
                    s = null;
                }
                return s;
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    public static int get_kv_i(String k, int def)
    {
        String v = get_kv(k);
        // Examples: "42" gives 42, while null, "" or "4x" all give def.
        if ((v == null) || (v.isEmpty())) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
        }
        return def;
    }

    public static String send_http_request(KeyValueRequest req) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String s_url;
        try {
            s_url = KV_ACTION;
            // The whole ~-separated request is URL-encoded into one q parameter, so its = and ~
            // characters reach the server intact.
            s_url += "?q=" + URLEncoder.encode(req.to_url_string());

            URL url = new URL(s_url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect attempts give up after 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, so the line breaks of a multi-line body are
                // lost.
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line);
                }
                Log.d(TAG, "send_http_request content=" + sBuilder.toString());
                return sBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a non-200 status or any exception; the finally block closes the connection
        // and reader either way.
        return null;
    }

    public static KeyValueResponse send_request(KeyValueRequest req) {
        KeyValueResponse response = new KeyValueResponse();
        String s_response = send_http_request(req);
        // An empty or missing body leaves the response at its defaults, which get_kv then reports
        // as null.
        if ((s_response == null) || (s_response.length() == 0)) {
            // none response, can not do anything else
        } else {
            response.parse(s_response);
        }
        return response;
    }
}
