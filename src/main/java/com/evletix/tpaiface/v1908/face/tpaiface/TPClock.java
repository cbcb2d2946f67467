package com.evletix.tpaiface.v1908.face.tpaiface;

public class TPClock {

    //  native 时钟值除以1000
    static public long getclock() {
        // The first element of the native array is divided by 1000: 5000000 becomes 5000.
        long[] clock = new TPClock().cgetclock();
        return clock[0]/1000;
    }

    native long[] cgetclock();

}
