/*
 * Public width and height integers, both set by the constructor.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class MySize {
    public int width;
    public int height;

    public MySize(int w, int h) {
        width = w;
        height = h;
    }
}
