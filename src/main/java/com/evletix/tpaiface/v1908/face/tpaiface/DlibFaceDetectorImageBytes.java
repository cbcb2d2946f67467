package com.evletix.tpaiface.v1908.face.tpaiface;

/**
 * Pixels and sizes of one image as sent to the native detector; with no image it holds no pixels
 * and scale 1.
 */
class DlibFaceDetectorImageBytes {
    int m_image_rgb_pixels_len;
    int[] m_image_rgb_pixels;
    float scale = 1.0f;
    int width;
    int height;
    int rgb_w;
    int rgb_h;
    int scale_width;
    int scale_height;
}
