/*
 * Holds roll, yaw and pitch as boxed integers; the empty constructor leaves all three null.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class EulerAngle  {

    public Integer roll;    //  横滚
    public Integer yaw;     //  航向
    public Integer pitch;   //  俯仰

    public EulerAngle() {}
    public EulerAngle(int r, int y, int p) {
        this.roll = r;
        this.yaw = y;
        this.pitch = p;
    }
}
