package com.evletix.tpaiface_doublerecording;

import android.graphics.Bitmap;

/**
 * A scaled copy of a frame; scale = scaled size / original size.
 */
public class ScaleBitmap {
    public Bitmap bitmap;
    public float scale = 1.0f;
}
