/*
 * Result of a border check: the prompt text and the enlarged face box.
 */
package com.evletix.face.bean;

import android.graphics.Rect;

public class FaceBorderBean {
    public String msg;
    public Rect largeFace;
}
