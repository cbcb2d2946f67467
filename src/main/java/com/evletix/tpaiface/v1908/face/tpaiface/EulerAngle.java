/*
 * Holds roll, yaw and pitch as nullable integers, set together by the three-argument constructor.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class EulerAngle {
    public Integer roll;
    public Integer yaw;
    public Integer pitch;
    public EulerAngle(){};
    public EulerAngle(int r,int y,int p)
    {
        roll=r;
        yaw=y;
        pitch=p;
    }
}
