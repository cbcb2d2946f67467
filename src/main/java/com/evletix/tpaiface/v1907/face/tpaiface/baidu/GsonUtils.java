/*
 * Serializes with one shared default Gson, which leaves out null fields.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
