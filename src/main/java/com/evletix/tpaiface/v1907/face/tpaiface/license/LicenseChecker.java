/*
 * Fetches this device's license status from a remote HTTPS service and passes it to native code.
 * init starts a background thread that builds a LicenseCheckerRequest from TPClock.getclock, the
 * device id and the credentials. send_request sends it through send_https_request and parses the
 * reply into a LicenseCheckerResponse. Until a status other than -999 arrives, the loop waits 60
 * seconds after each failed reply. Once a status arrives, the thread hands it to the native
 * set_license_status and ends.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.license;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpaiface.TPClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class LicenseChecker {
    static String TAG = "LC";
    static String LICENSE_ACTION = "https://license.example/tpaiface/license";

    /**
     * Returns true at once, before any status is known, because the check finishes later on its
     * own thread. Each call starts another such thread.
     */
    public static boolean init(final String device_id, final String user, final String pass) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        while (true) {
                            try {
                                LicenseCheckerRequest req = new LicenseCheckerRequest();
                                req.tick = TPClock.getclock();
                                req.device_id = device_id;
                                req.user = user;
                                req.pass = pass;
                                LicenseCheckerResponse response = send_request(req);
                                // Any parsed status other than -999 ends the loop, whatever its
                                // value.
                                if (response.is_success()) {
                                    Log.i(TAG, "tpaiface: get license status ok: " + String.valueOf(response.status));
                                    // set_license_status is an instance method, so a new instance
                                    // is created only to call it. Its returned array is ignored.
                                    LicenseChecker checker = new LicenseChecker();
                                    checker.set_license_status(response.status);
                                    return;
                                }
                                Log.e(TAG, "tpaiface: get license status failed " + response.toString());
                                // A failed reply, such as an empty body or a status that is
                                // missing or not a number, waits a minute before the next attempt.
                                SystemClock.sleep(60000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ).start();

        return true;
    }

    /**
     * Same GET and read logic as send_https_request, but it uses whatever connection type the URL
     * scheme gives and applies no SSL setup.
     */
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

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sBuilder = new StringBuilder();

                String line = "";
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

    /**
     * Places the whole ~-separated request, user and password included, URL-encoded into one q
     * query parameter.
     */
    private static URL build_url(LicenseCheckerRequest req) throws MalformedURLException {
        String s_url = LICENSE_ACTION;
        String s_query_string = "?q=" + URLEncoder.encode(req.to_url_string());
        s_url = s_url + s_query_string;
        URL url = new URL(s_url);
        return url;
    }

    public static String send_https_request(LicenseCheckerRequest req) {

        HttpsURLConnection conn = null;
        BufferedReader reader = null;

        try {
            // init with null key and trust managers uses the platform defaults. If getInstance or
            // init fails, the context stays null or uninitialised, the next call throws, and the
            // outer catch turns that into a null return. The factory is then installed as the
            // process-wide default for every later HttpsURLConnection.
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                // 使用系统默认的证书校验
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e1) {
            } catch (KeyManagementException e) {
            }
            // 创建SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            // 设置默认使用的SSLSocketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(ssf);

            URL url = build_url(req);
            // The cast needs LICENSE_ACTION to be an https URL; otherwise it throws
            // ClassCastException and the method returns null.
            conn = (HttpsURLConnection) url.openConnection();
            // This resolves to the verifier in the license package, which delegates to the
            // platform's default hostname check.
            conn.setHostnameVerifier(new VerifyEverythingHostnameVerifier());
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();

            int responseCode = conn.getResponseCode();
            // A status other than 200 falls through to the null return.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sBuilder = new StringBuilder();

                String line = "";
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

    /**
     * Goes over HTTPS. A null or empty body leaves status at -999, so is_success is false.
     */
    static LicenseCheckerResponse send_request(LicenseCheckerRequest req) {
        LicenseCheckerResponse response = new LicenseCheckerResponse();
        String s_response = send_https_request(req);
        if (s_response == null || s_response.length() == 0) {

        } else {
            response.parse(s_response);
        }
        return response;
    }

    /**
     * Implemented in native code, so the library that provides it must already be loaded when
     * init's thread calls it.
     */
    native long[] set_license_status(int status);


    /**
     * Reads the android_id secure setting. If the lookup throws, the empty string is returned
     * instead.
     */
    public static String get_device_id(Activity pthis) {
        String s = "";
        try {
            s = Settings.Secure.getString(pthis.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        return s;
    }

}
