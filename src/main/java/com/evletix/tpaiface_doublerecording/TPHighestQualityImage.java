package com.evletix.tpaiface_doublerecording;

import android.graphics.Bitmap;

/**
 * The best frame kept by detectFaceWithQuality, with the result it came from.
 */
public class TPHighestQualityImage {
    public Bitmap highestQualityImage;
    public TPDoubleRecordingResult result;

    public Bitmap getOriginImage() {
        return highestQualityImage;
    }
}
