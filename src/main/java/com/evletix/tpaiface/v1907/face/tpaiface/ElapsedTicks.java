/*
 * Measures named time spans: begin stores the current clock reading under a key, end replaces it
 * with the difference from now, and dump logs every entry in the map's iteration order.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ElapsedTicks {
    static String TAG = "TICKS";

    public Map<String, Long> ticks = new HashMap<String, Long>();

    public void dump() {
        StringBuilder s = new StringBuilder();
        s.append("Elapsed Ticks:");
        for(Map.Entry<String, Long> entry : ticks.entrySet()) {
            s.append(entry.getKey());
            s.append("=");
            s.append(entry.getValue());
            s.append(",");
        }
        Log.i(TAG, s.toString());
    }

    public void begin(String key) {
        long t = getclock();
        ticks.put(key, t);
    }

    public void end(String key) {
        // begin must have run for this key first; a missing key unboxes null and throws
        // NullPointerException.
        long t = ticks.get(key);
        t = getclock() - t;
        ticks.put(key, t);
    }

    public static long getclock() {
        return TPClock.getclock();
    }
}
