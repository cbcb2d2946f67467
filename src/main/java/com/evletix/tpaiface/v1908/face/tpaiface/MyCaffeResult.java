/*
 * Holds three integer results and copies them field by field from another instance.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class MyCaffeResult {
    public MyCaffeResult(){}
    public int photo0;
    public int photo1;
    public int photo2;

    public void copy_from(MyCaffeResult s)
    {
        photo0=s.photo0;
        photo1=s.photo1;
        photo2=s.photo2;
    }
}
