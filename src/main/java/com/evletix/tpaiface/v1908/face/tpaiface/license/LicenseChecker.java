/*
 * Fetches this device's license status from a remote HTTPS endpoint and hands it to native code.
 * init starts a background thread that builds a LicenseCheckerRequest from a clock tick, device
 * id, user and password, sends it through send_request and send_https_request, and parses the
 * reply. Once a status arrives, it calls the native set_license_status and the thread ends;
 * otherwise it waits a minute and tries again. init returns true at once, before any answer.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.license;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.evletix.tpaiface.v1908.face.tpaiface.TPClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class LicenseChecker {
    static String TAG = "LC";
    static String LICENSE_ACTION = "https://license.example/tpaiface/license";

    public static boolean init(final String device_id, final String user, final String pass) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no retry limit, so the thread keeps running until the server gives
                // a usable reply.
                while (true) {
                    try {
                        LicenseCheckerRequest req = new LicenseCheckerRequest();
                        req.tick = TPClock.getclock();
                        req.device_id = device_id;
                        req.user = user;
                        req.pass = pass;
                        LicenseCheckerResponse response = send_request(req);
                        // Any parsed number counts as success, including 0 or negative values;
                        // only the -999 sentinel keeps the loop going.
                        if (response.is_success()) {
                            Log.i(TAG, "tpaiface: get license status ok: " + String.valueOf(response.status));
                            // set_license_status is an instance method, so a fresh instance is
                            // made just to call it; the returned array is not used.
                            new LicenseChecker().set_license_status(response.status);
                            return;
                        }
                        Log.e(TAG, "tpaiface: get license status failed " + response.toString());
                        // Waits 60000 ms between failed attempts; SystemClock.sleep does not end
                        // early when the thread is interrupted.
                        SystemClock.sleep(60*1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
        return true;
    }

    public static String send_http_request(LicenseCheckerRequest req) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = build_url(req);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sBuilder = new StringBuilder();
                String line;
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
        return null;
    }

    private static URL build_url(LicenseCheckerRequest req) throws MalformedURLException {
        String s_url;
        s_url = LICENSE_ACTION;
        // The encoded request travels in the single q query parameter, so its = and ~ separators
        // are escaped.
        s_url += "?q=" + URLEncoder.encode(req.to_url_string());

        URL url = new URL(s_url);
        return url;
    }

    public static String send_https_request(LicenseCheckerRequest req) {
        HttpsURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = build_url(req);

            // The cast needs an https URL; any other scheme throws, and the catch turns that into
            // a null result.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            // Only status 200 yields a body; any other code falls through to return null.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line);
                }
                Log.e(TAG, "url content=" + sBuilder.toString());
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
        return null;
    }

    static LicenseCheckerResponse send_request(LicenseCheckerRequest req) {
        LicenseCheckerResponse response = new LicenseCheckerResponse();

        // A null or empty body leaves status at -999, which init treats as not yet checked.
        String s_response = send_https_request(req);
        if ((s_response == null) || (s_response.length() == 0)) {
            // none response, can not do anything else
        } else {
            response.parse(s_response);
        }
        return response;
    }

    /**
     * Declared native, so its body is in native code, not in Java.
     */
    native long[] set_license_status(int value);

    public static String get_device_id(Activity pthis) {
        String s = "";
        try {
            // Reads the ANDROID_ID secure setting; any exception leaves the empty string as the
            // result.
            s = Settings.Secure.getString(pthis.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return s;
    }
}
