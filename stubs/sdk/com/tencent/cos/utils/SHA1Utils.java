package com.tencent.cos.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Stand-in for the Tencent COS SDK's file hash helper: the SHA-1 of a file, lower-case hex. */
public class SHA1Utils {
    public static String getFileSha1(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
