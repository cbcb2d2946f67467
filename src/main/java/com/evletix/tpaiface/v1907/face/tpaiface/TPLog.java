/*
 * Logs to Android logcat and, once create has succeeded, also to a native logger tagged with the
 * calling thread's id.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.util.Log;

import java.io.File;

//  日志
public class TPLog {

    //  初始化成功会被设置为0
    static int log_init_result = -999;

    static public void create_dir(String path) {
        try {
            File f = new File( path );
            if(!f.exists()) f.mkdirs();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    static public int create(String model_folder) {
        // -999 marks create as not yet tried, so the native create runs at most once; a nonzero
        // result stays and is not retried.
        if (log_init_result == -999) {
            TPLog tpl = new TPLog();
            log_init_result = tpl.ccreate(model_folder);
            create_dir(model_folder);
        }
        return log_init_result;
    }

    static public void log(String msg) {
        Log.i("TPLOG", msg);

        // Only a 0 result from create enables the native log.
        if (log_init_result == 0) {
            long tid = Thread.currentThread().getId();
            TPLog tpl = new TPLog();
            tpl.clog2(tid, msg);
        }
    }

    //  辅助类, 方便查看JAVA 对象
    static public void log(Object o, String msg) {
        // Prefixes the object's identity hash as hex, padded to at least five digits.
        log(String.format("obj=%05X, %s", System.identityHashCode(o), msg));
    }

    native int ccreate(String model_folder);
    native String cgettime();
    native String cgettimeid();
    native int clog2(long tid, String msg);


}
