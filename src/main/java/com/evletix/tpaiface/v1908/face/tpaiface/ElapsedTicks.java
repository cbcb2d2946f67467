/*
 * Tracks named timings with `TPClock`. `begin` stores the current clock under a key, `end`
 * replaces it with the elapsed ticks, and `dump` logs every entry on one line.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ElapsedTicks {
    static String TAG = "TICKS";
    public Map<String, Long> ticks = new HashMap();
    public void dump() {
        StringBuilder s = new StringBuilder();
        s.append("Elapsed Ticks:");
        for(Map.Entry<String, Long> entry:ticks.entrySet()){
            s.append(entry.getKey());
            s.append("=");
            s.append(entry.getValue());
            s.append(",");
        }
        Log.i(TAG,s.toString());
    }
    public void begin(String key)
    {
        Long t = getclock();
        ticks.put(key,t);
    }
    /**
     * Needs a prior `begin` for the same key; otherwise `get` returns null and unboxing it throws
     * `NullPointerException`. After the first `end`, the key holds elapsed time rather than a
     * start tick.
     */
    public void end(String key)
    {
        Long t = ticks.get(key);
        t = getclock() - t;
        ticks.put(key,t);
    }
    static public long getclock() {
        return TPClock.getclock();
    }
}
