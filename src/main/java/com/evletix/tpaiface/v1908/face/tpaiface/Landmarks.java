package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Filled by LiveDetectorResult.get_landmarks through point_clone; the list is empty until then.
 */
public class Landmarks {

    //  68关键点信息
    public ArrayList<Point> points = new ArrayList<Point>();
}
