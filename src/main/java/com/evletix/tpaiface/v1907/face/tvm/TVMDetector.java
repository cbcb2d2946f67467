/*
 * Loads a native runtime library and exposes one native call, cdetect2, which takes a directory
 * path as bytes and returns an int array. getTempLibFilePath finds the system temp directory,
 * makes a "tpaiface_demo" folder there and caches its absolute path for later calls, and test
 * passes that path to the native call.
 */
package com.evletix.tpaiface.v1907.face.tvm;

import android.util.Log;

import java.io.File;
import java.io.IOException;


public class TVMDetector {
    static String TAG = "TVMDetector";
    /**
     * Cache for getTempLibFilePath; stays null until a call succeeds, so failed calls are retried
     * next time.
     */
    static String temp_path = null;

    static {
        // A load failure is only printed, so the class still loads.
        try {
            System.loadLibrary("tvm4j_runtime_packed");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    native int[] cdetect2(byte[] lib_path);

    public static void test() {
        try {
            Log.i(TAG, "tvm test: begin");
            String lib_path = TVMDetector.getTempLibFilePath();
            TVMDetector tvmDetector = new TVMDetector();
            // The path string is encoded with the platform default charset.
            int[] ret = tvmDetector.cdetect2(lib_path.getBytes());
            Log.i(TAG, "tvm test: end, ret[0]=" + String.valueOf(ret[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTempLibFilePath() {
        File temp_file;
        String ret = "";
        try {
            if (TVMDetector.temp_path != null) {
                return TVMDetector.temp_path;
            }
            // The temp file only reveals the temp directory; it is deleted at once.
            temp_file = File.createTempFile("tpaiface_demo_", "");
            if (!temp_file.delete()) {
                throw new IOException("Couldn't delete directory " + temp_file.getAbsolutePath());
            }
            String parent_path = temp_file.getParent();
            parent_path = parent_path + File.separator;
            parent_path = parent_path + "tpaiface_demo";
            File tpaiface_dir = new File(parent_path);
            if (!tpaiface_dir.exists() && !tpaiface_dir.mkdir()) {
                throw new IOException("Couldn't create directory " + tpaiface_dir.getAbsolutePath());
            }
            TVMDetector.temp_path = tpaiface_dir.getAbsolutePath();
            ret = TVMDetector.temp_path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when any step fails.
        return ret;
    }

}
