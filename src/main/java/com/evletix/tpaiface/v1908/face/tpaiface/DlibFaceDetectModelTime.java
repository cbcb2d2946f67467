/*
 * Names the sixteen slots of a caller-supplied int array of per-stage timings, with slot 0 for the
 * total and one slot per pipeline stage, and reads them back. to_string and to_desc turn a slot
 * index into a label for display, and each get_* helper reads one fixed slot through get_time.
 * Nothing here allocates, fills or checks the array, and no state is kept, so the methods can be
 * called in any order.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

// model time
public class DlibFaceDetectModelTime {
    /**
     * The indices run from 0 to 15 with no gaps, so they double as array positions. A new stage
     * must take the next number and push SDK_MODEL_TIME_COUNT up by one.
     */
    public static final int SDK_MODEL_TIME_TOTAL = 0;
    public static final int SDK_MODEL_TIME_BLUR = 1;
    public static final int SDK_MODEL_TIME_OPENCV_HAAR = 2;
    public static final int SDK_MODEL_TIME_LANDMARK = 3;
    public static final int SDK_MODEL_TIME_GENUINE = 4;
    public static final int SDK_MODEL_TIME_FACE_RECOGNIZE_TF = 5;
    public static final int SDK_MODEL_TIME_QUALITY = 6;
    public static final int SDK_MODEL_TIME_DISTANCE = 7;
    public static final int SDK_MODEL_TIME_SIMILARITY = 8;
    public static final int SDK_MODEL_TIME_BUSINESS = 9;
    public static final int SDK_MODEL_TIME_FACE_CNN = 10;
    public static final int SDK_MODEL_TIME_TVM = 11;
    public static final int SDK_MODEL_TIME_GENUINE_RED = 12;
    public static final int SDK_MODEL_TIME_DR_FACE = 13;
    public static final int SDK_MODEL_TIME_DR_IDCARD = 14;
    public static final int SDK_MODEL_TIME_DR_CAPTION = 15;
    /**
     * This is one past the last index, not a stage: an array of this length (16) holds every slot.
     * Neither to_string nor to_desc has a case for it, so to_string(16) returns "16".
     */
    public static final int SDK_MODEL_TIME_COUNT = 16;

    /**
     * Returns NAME:index:description for a known index and the decimal index otherwise, so
     * to_string(-1) gives "-1". The FACE_RECOGNIZE_TF text contains its own colon, so splitting on
     * ':' gives four parts for index 5 rather than three.
     */
    public static String to_string(int i){
        String ret = String.valueOf(i);
        switch (i) {
            case SDK_MODEL_TIME_TOTAL:
                ret = "SDK_MODEL_TIME_TOTAL:0:SDK总耗时";
                break;
            case SDK_MODEL_TIME_BLUR:
                ret = "SDK_MODEL_TIME_BLUR:1:清晰度/抖动";
                break;
            case SDK_MODEL_TIME_OPENCV_HAAR:
                ret = "SDK_MODEL_TIME_OPENCV_HAAR:2:人脸检测";
                break;
            case SDK_MODEL_TIME_LANDMARK:
                ret = "SDK_MODEL_TIME_LANDMARK:3:人脸特征点检测";
                break;
            case SDK_MODEL_TIME_GENUINE:
                ret = "SDK_MODEL_TIME_GENUINE:4:活体检测";
                break;
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF:
                ret = "SDK_MODEL_TIME_FACE_RECOGNIZE_TF:5:tensforflow: 人脸识别";
                break;
            case SDK_MODEL_TIME_QUALITY:
                ret = "SDK_MODEL_TIME_QUALITY:6:质量控制";
                break;
            case SDK_MODEL_TIME_DISTANCE:
                ret = "SDK_MODEL_TIME_DISTANCE:7:距离检测";
                break;
            case SDK_MODEL_TIME_SIMILARITY:
                ret = "SDK_MODEL_TIME_SIMILARITY:8:相似性检测";
                break;
            case SDK_MODEL_TIME_BUSINESS:
                ret = "SDK_MODEL_TIME_BUSINESS:9:业务逻辑";
                break;
            case SDK_MODEL_TIME_FACE_CNN:
                ret = "SDK_MODEL_TIME_FACE_CNN:10:detect face cnn";
                break;
            case SDK_MODEL_TIME_TVM:
                ret = "SDK_MODEL_TIME_TVM:11:tvm";
                break;
            case SDK_MODEL_TIME_GENUINE_RED:
                ret = "SDK_MODEL_TIME_GENUINE_RED:12:活体检测red";
                break;
            case SDK_MODEL_TIME_DR_FACE:
                ret = "SDK_MODEL_TIME_DR_FACE:13:双录-人脸";
                break;
            case SDK_MODEL_TIME_DR_IDCARD:
                ret = "SDK_MODEL_TIME_DR_IDCARD:14:双录-身份证";
                break;
            case SDK_MODEL_TIME_DR_CAPTION:
                ret = "SDK_MODEL_TIME_DR_CAPTION:15:双录-标题";
                break;
        }

        return ret;
    }
    /**
     * Gives only the description part of the matching to_string text, with the same decimal
     * fallback for unknown indices. The two switches hold the descriptions as separate literals,
     * so a label edited in one must be edited in the other.
     */
    public static String to_desc(int i){
        String ret = String.valueOf(i);
        switch (i) {
            case SDK_MODEL_TIME_TOTAL:
                ret = "SDK总耗时";
                break;
            case SDK_MODEL_TIME_BLUR:
                ret = "清晰度/抖动";
                break;
            case SDK_MODEL_TIME_OPENCV_HAAR:
                ret = "人脸检测";
                break;
            case SDK_MODEL_TIME_LANDMARK:
                ret = "人脸特征点检测";
                break;
            case SDK_MODEL_TIME_GENUINE:
                ret = "活体检测";
                break;
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF:
                ret = "tensforflow: 人脸识别";
                break;
            case SDK_MODEL_TIME_QUALITY:
                ret = "质量控制";
                break;
            case SDK_MODEL_TIME_DISTANCE:
                ret = "距离检测";
                break;
            case SDK_MODEL_TIME_SIMILARITY:
                ret = "相似性检测";
                break;
            case SDK_MODEL_TIME_BUSINESS:
                ret = "业务逻辑";
                break;
            case SDK_MODEL_TIME_FACE_CNN:
                ret = "detect face cnn";
                break;
            case SDK_MODEL_TIME_TVM:
                ret = "tvm";
                break;
            case SDK_MODEL_TIME_GENUINE_RED:
                ret = "活体检测red";
                break;
            case SDK_MODEL_TIME_DR_FACE:
                ret = "双录-人脸";
                break;
            case SDK_MODEL_TIME_DR_IDCARD:
                ret = "双录-身份证";
                break;
            case SDK_MODEL_TIME_DR_CAPTION:
                ret = "双录-标题";
                break;
        }

        return ret;
    }
    /**
     * This is a plain array read with no range check. An index outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException. An array of
     * length SDK_MODEL_TIME_COUNT is enough for every getter below, while one of length 10 makes
     * get_face_cnn and each later getter throw.
     */
    public static int get_time(int[] timeArray, int i){
        return timeArray[i];
    }

    /**
     * Each getter fixes one index, so get_total(t) equals t[0] and get_dr_caption(t) equals t[15].
     * The value comes back exactly as stored, with no unit conversion.
     */
    public static int get_total(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_TOTAL);
    }
    public static int get_blur(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_BLUR);
    }
    public static int get_opencv_haar(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_OPENCV_HAAR);
    }
    public static int get_landmark(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_LANDMARK);
    }
    public static int get_genuine(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_GENUINE);
    }
    public static int get_face_recognize_tf(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_FACE_RECOGNIZE_TF);
    }
    public static int get_quality(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_QUALITY);
    }
    public static int get_distance(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_DISTANCE);
    }
    public static int get_similarity(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_SIMILARITY);
    }
    public static int get_business(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_BUSINESS);
    }
    public static int get_face_cnn(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_FACE_CNN);
    }
    public static int get_tvm(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_TVM);
    }
    public static int get_genuine_red(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_GENUINE_RED);
    }
    /**
     * These last getters read the top slots, 13 to 15, so on a short array they are the first to
     * throw.
     */
    public static int get_dr_face(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_DR_FACE);
    }
    public static int get_dr_idcard(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_DR_IDCARD);
    }
    public static int get_dr_caption(int[] timeArray){
        return get_time(timeArray, SDK_MODEL_TIME_DR_CAPTION);
    }
}
