/*
 * Loads the packed TVM runtime native library when the class is first used and exposes one native
 * entry, cdetect2, which takes a directory path as bytes. getTempLibFilePath computes and caches a
 * working directory under the system temp folder, and test chains the two to run the native call
 * once and log its first result.
 */
package com.evletix.tpaiface.v1908.face.tvm;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class TVMDetector {

    static String TAG = "TVMDetector";
    static {
        try {
            // Load failures are caught and printed, so the class still initialises without the
            // library.
            System.loadLibrary("tvm4j_runtime_packed");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    static String temp_path = null;
    //入口：定义native函数

    native int[] cdetect2(byte[] lib_files);

    public static void test() {
        try {
            Log.i(TAG, "tvm test: begin");
            String temp_path = getTempLibFilePath();
            TVMDetector det = new TVMDetector();
            int[] ret = det.cdetect2(temp_path.getBytes());
            Log.i(TAG, "tvm test: end, ret[0]=" + String.valueOf(ret[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tvm运行需要的本地库
     * @return 临时目录路径，失败时返回空字符串
     */
    public static String getTempLibFilePath() {
        String fullPath = "";
        try {
            if(null != temp_path) {
                fullPath = temp_path;
            } else {
                // The temp file only reveals the system temp directory; it is deleted at once and
                // its parent reused, e.g. <tmp>/tpaiface_demo_123 yields <tmp>/tpaiface_demo.
                File tempFile = File.createTempFile("tpaiface_demo_", "");
                if (!tempFile.delete()) {
                    throw new IOException("Couldn't delete directory " + tempFile.getAbsolutePath());
                }

                String temp_dir_path = tempFile.getParent();
                temp_dir_path += File.separator;

                String facedet_temp_dir_path = "tpaiface_demo";
                temp_dir_path += facedet_temp_dir_path;

                File facedetdir = new File(temp_dir_path);
                if(!facedetdir.exists()) {
                    if (!facedetdir.mkdir()) {
                        throw new IOException("Couldn't create directory " + facedetdir.getAbsolutePath());
                    }
                }
                // Cached in the static field, so later calls skip file creation and return the
                // same path; on any exception nothing is cached and an empty string comes back.
                temp_path = facedetdir.getAbsolutePath();

                fullPath = temp_path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullPath;
    }
}
