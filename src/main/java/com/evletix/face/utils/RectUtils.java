package com.evletix.face.utils;

import android.content.Context;
import android.graphics.Rect;

public class RectUtils {

    private static int previewWidth = 480;

    /**
     * percent is a percentage of the screen size added on every side; the result is not clipped, so it
     * may reach past the screen or below zero.
     */
    public static Rect scaleRect(Rect face, Rect screen, int percent) {
        int width = screen.width();
        int height = screen.height();
        int width_scale = (int) (1.0 * percent * width / 100);
        int height_scale = (int) (1.0 * percent * height / 100);

        int left = face.left;
        int top = face.top;
        int right = face.right;
        int bottom = face.bottom;
        return new Rect(left - width_scale,  top - height_scale,
                right+width_scale, bottom+height_scale);
    }

    public static Rect screenMargin(Context context, int screenMargin, int screenWidth, int screenHeight) {
        final int margin;
        // Margins outside 0 to 50 fall back to 10.
        if (screenMargin >= 0 && screenMargin <= 50){
            margin = screenMargin;
        }else {
            margin = 10;
        }
        // The inset also scales with width relative to a 480 px preview, e.g. width 960 and margin
        // 10 give scale 2 and left = 960*10*2/100 = 192.
        float scale = (float) (1.0 * screenWidth / previewWidth);
        int left = (int) (1.0 * screenWidth * margin * scale / 100);
        int top = (int) (1.0 * screenHeight * margin * scale / 100);
        return new Rect(left, top, screenWidth - left, screenHeight - top);
    }
}
