/*
 * Holds detection settings as public fields whose initial values are the release defaults, so
 * createForRelease returns them unchanged. createForDebug differs only in setting debugLog and
 * saveImage to 1.
 */
package com.evletix.tpaiface_doublerecording;

import com.evletix.tpaiface.v1908.face.tpaiface.MyBool;

/**
 * Settings read by tpdr_ai.init and the detections. Qualities are on the detector's sharpness
 * scale; iouThresh is a fraction (0.4 = 40%).
 */
public class TPDoubleRecordingConfig {
    public int debugLog = 0;                    //1 打开日志
    public int saveImage = -1;                  //1 保存检测图片
    public double iouThresh = 0.6;
    public double facePadding = 0.2;
    public int minFaceSize = 112;
    public MyBool isScalePic = new MyBool(false);   //缩放后检测
    public MyBool sync_call = new MyBool(false);
    public int faceQuality = 10;
    public int idCardFrontFaceQuality = 10;
    public int idCardFrontEmblemQuality = 10;
    public int idCardBackFaceQuality = 10;
    public int idCardBackEmblemQuality = 10;
    public int captionFrontQuality = 10;
    public int captionBackQuality = 10;

    /**
     * Release settings are just the field defaults, e.g. faceQuality 10, minFaceSize 112 and
     * iouThresh 0.6.
     */
    public static TPDoubleRecordingConfig createForRelease() {
        return new TPDoubleRecordingConfig();
    }

    public static TPDoubleRecordingConfig createForDebug() {
        TPDoubleRecordingConfig config = new TPDoubleRecordingConfig();
        config.debugLog = 1;
        config.saveImage = 1;
        return config;
    }
}
