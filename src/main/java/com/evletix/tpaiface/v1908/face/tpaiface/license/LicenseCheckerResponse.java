/*
 * Parses the license server's reply, a ~-separated list of key=value fields, and keeps its status
 * number. -999 marks that no status was read, and is_success is true for any other value.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.license;

import java.util.HashMap;

public class LicenseCheckerResponse {
    public static final int CHECKING_LICENSE = -999;
    public static String SPLIT = "~";

    public int status = CHECKING_LICENSE;

    public LicenseCheckerResponse() {
    }

    public boolean is_success() {
        return status != CHECKING_LICENSE;
    }

    public static HashMap<String, String> to_map(String s_request) {
        String[] fields = s_request.split(SPLIT);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i++) {
            String[] kv = fields[i].split("=");
            if (kv.length == 2) {
                String k = kv[0].trim();
                String v = kv[1].trim();
                map.put(k, v);
            }
        }
        return map;
    }

    public boolean parse(String s_response) {
        // Reset first, so a failed parse never keeps a status from an earlier call.
        this.status = CHECKING_LICENSE;

        HashMap<String, String> map = to_map(s_response);
        String key = "status";
        if (!map.containsKey(key)) {
            return false;
        }
        String s_status = map.get(key);
        try {
            // Example: status=1~ sets 1, while status=x leaves -999 and parse still returns true,
            // so is_success, not the return value, tells whether a status was read.
            this.status = Integer.parseInt(s_status);
        } catch (Exception e) {
            e.printStackTrace();
            this.status = CHECKING_LICENSE;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return String.valueOf(status);
    }
}
