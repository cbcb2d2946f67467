/*
 * Carries the fields of one license query and converts them to and from a ~-separated text form
 * such as type=text1~t=5~v=…~i=…~u=…~p=…~. to_url_string builds that text for LicenseChecker, and
 * to_map and parse read it back.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.license;

import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetector;

import java.util.HashMap;

public class LicenseCheckerRequest {
    public static String SPLIT = "~";
    public static String TYPE_KEY = "type";
    public static String TYPE_VALUE = "text1";

    /**
     * Filled from DlibFaceDetector.get_version each time an instance is created.
     */
    public String sdk_version = DlibFaceDetector.get_version();
    public long tick = 0;
    public String device_id; // android_id
    public String user;
    public String pass;

    HashMap<String, String> map;

    public LicenseCheckerRequest() {
    }

    public String to_url_string() {
        return TYPE_KEY + "=" + TYPE_VALUE + SPLIT +
                "t=" + tick + SPLIT +
                "v=" + sdk_version + SPLIT +
                "i=" + device_id + SPLIT +
                "u=" + user + SPLIT +
                "p=" + pass + SPLIT;
    }

    String get(String k) {
        return map.containsKey(k) ? map.get(k) : null;
    }

    public static HashMap<String, String> to_map(String s_request) {
        String[] fields = s_request.split(SPLIT);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i++) {
            // Only fields with exactly one = are kept: "t=5" is stored, while "t=" splits to one
            // piece and "p=a=b" to three, and both are dropped.
            String[] kv = fields[i].split("=");
            if (kv.length == 2) {
                String k = kv[0].trim();
                String v = kv[1].trim();
                map.put(k, v);
            }
        }
        return map;
    }

    public boolean parse(String s_request) {
        map = to_map(s_request);
        // get reads map, so it works only after parse has set it.
        String t = get(TYPE_KEY);
        if (!TYPE_VALUE.equals(t)) {
            return false;
        }
        try {
            // A missing or non-numeric t throws and is caught, leaving tick at its earlier value,
            // 0 for a new instance.
            tick = Long.parseLong(get("t"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Keys absent from the text come back as null.
        sdk_version = get("v");
        device_id = get("i");
        user = get("u");
        pass = get("p");
        return true;
    }
}
