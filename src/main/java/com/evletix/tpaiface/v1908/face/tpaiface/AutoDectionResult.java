package com.evletix.tpaiface.v1908.face.tpaiface;

public class AutoDectionResult {
    /**
     * The boxed flags default to null, not false. Check them before unboxing.
     */
    public Boolean is_yaw;
    public int yaw_min;
    public int yaw_max;

    public Boolean is_mouth_open;
    public Boolean is_mouth_close;
    public Boolean is_mouth_open_close;

    public int mouth_min;
    public int mouth_max;

}
