/*
 * Encodes a key/value request as text such as type=text1~action=get~k=pc_id~v=null~ and parses
 * that text back into fields. to_url_string writes the form, to_map splits it, and parse fills
 * action, k and v from the map.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.keyvalue;

import java.util.HashMap;

public class KeyValueRequest {
    public static String SPLIT = "~";
    public static String TYPE_KEY = "type";
    public static String TYPE_VALUE = "text1";

    public String action;
    public String k;
    public String v;

    HashMap<String, String> map;

    public KeyValueRequest() {
    }

    public String to_url_string() {
        return TYPE_KEY + "=" + TYPE_VALUE + SPLIT +
                "action=" + action + SPLIT +
                "k=" + k + SPLIT +
                "v=" + v + SPLIT;
    }

    public String get(String k) {
        return map.containsKey(k) ? map.get(k) : null;
    }

    public static HashMap<String, String> to_map(String s_request) {
        String[] fields = s_request.split(SPLIT);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i++) {
            // Only fields with exactly one = are kept: "k=a" is stored, while "v=" splits to one
            // piece and "v=a=b" to three, and both are dropped.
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
        String t = get(TYPE_KEY);
        // On a type other than text1, parse returns false and leaves action, k and v unchanged.
        if (!TYPE_VALUE.equals(t)) {
            return false;
        }
        action = get("action");
        k = get("k");
        v = get("v");
        return true;
    }
}
