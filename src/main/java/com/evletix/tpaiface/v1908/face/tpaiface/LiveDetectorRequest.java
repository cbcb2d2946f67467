package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class LiveDetectorRequest {

    public Bitmap image_rgb;        //  活体检测输入的RGB图像
    public Bitmap image_rgb2;       //  第二幅RGB图像

    /**
     * -1 means automatic detection; LiveDetectorImpl.detect_face sets positive ids from its
     * counter instead.
     */
    public int action_id = -1;      //  -1 表示自动识别

    public String image_path;  //  文件路径

    //  获取看到的旋转过的视频
    public boolean rotate = false;

    public String caption_list;     //  标题编号, 如 "1"

    // detect_face copies these into DlibFaceDetector's statics, so they start from the statics' values
    public boolean scale_enable = DlibFaceDetector.SCALE_ENABLE;
    public int scale_image_width = DlibFaceDetector.m_model_image_width;

    public Rect focus_rect = new Rect();    //  聚焦框, 原图坐标
}
