/*
 * Static front end to a native log. create starts it once per process and caches the native
 * result. log always writes to Android's log and forwards the message with the thread id to the
 * native log only when create returned 0.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.util.Log;

public class TPLog {
    native int ccreate(String model_folder);
    native int clog2(long tid, String msg);
    native String cgettime();
    native String cgettimeid();


    /**
     * -999 marks "not created"; a failed create keeps its nonzero code, so later create calls
     * don't retry.
     */
    static int log_init_result =-999;


    static public int create(String model_folder)
    {
        // -999 means not created yet
        if(log_init_result==-999)
        {
            TPLog tpl = new TPLog();
            log_init_result = tpl.ccreate(model_folder);
        }
        return  log_init_result;
    }
    static  public void log(String msg)
    {
        Log.i("TPLOG",msg);
        if(log_init_result==0) {
            long tid=Thread.currentThread().getId();
            TPLog tpl = new TPLog();
            tpl.clog2(tid,msg);
        }
    }

    static   public void log(Object o, String msg)
    {
        // Prefixes the object's identity hash in hex, zero-padded to five digits, so 0x1A2B
        // becomes 01A2B.
        TPLog.log(String.format(  "obj=%05X, %s",
                System.identityHashCode(o),
                msg));
    }

}
