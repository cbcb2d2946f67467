/*
 * Holds three integer results; copy_from overwrites all three with another instance's values.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class MyCaffeResult {

    public int photo0;
    public int photo1;
    public int photo2;

    public void copy_from(MyCaffeResult s) {
        this.photo0 = s.photo0;
        this.photo1 = s.photo1;
        this.photo2 = s.photo2;
    }

}
