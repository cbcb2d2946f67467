/*
 * Holds a width and height pair set by its constructor.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class MySize {
    public int width;
    public int height;

    public MySize(int w, int h) {
        width = w;
        height = h;
    }
}
