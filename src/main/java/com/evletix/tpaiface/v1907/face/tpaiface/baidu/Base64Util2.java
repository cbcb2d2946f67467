/*
 * Base64 on one line, with no line breaks or trailing newline.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

import android.util.Base64;

public class Base64Util2 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
