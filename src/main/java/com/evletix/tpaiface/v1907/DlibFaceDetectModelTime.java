/*
 * Names the thirteen slots of a per-stage timing array, turns a slot index into a label and reads
 * slot values out of a caller-supplied int array. to_string returns "NAME:index:label" and to_desc
 * returns only the label; both fall back to the decimal number for a value with no case. get_time
 * indexes the array directly, and each named getter passes its own fixed slot to it. The array
 * must therefore hold at least slot+1 entries, and 13 to cover every slot, or the read throws
 * ArrayIndexOutOfBoundsException; a null array throws NullPointerException.
 */
package com.evletix.tpaiface.v1907;

public class DlibFaceDetectModelTime{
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
    /**
     * One past the last slot index (12), so it equals the number of slots; it has no case in
     * either label method, so to_string(13) returns "13".
     */
    public static final int SDK_MODEL_TIME_COUNT = 13;
    /**
     * Starts from String.valueOf(value), so an unknown value such as -1 or 13 comes back as its
     * digits, while a known slot gets its constant name, its index and its label joined by colons.
     */
    public static String to_string(int value){
        String ret=String.valueOf(value);
        switch(value){
            case SDK_MODEL_TIME_TOTAL:
                ret="SDK_MODEL_TIME_TOTAL:0:SDK总耗时";
            break;
            case SDK_MODEL_TIME_BLUR:
                ret="SDK_MODEL_TIME_BLUR:1:清晰度/抖动";
            break;
            case SDK_MODEL_TIME_OPENCV_HAAR:
                ret="SDK_MODEL_TIME_OPENCV_HAAR:2:人脸检测";
            break;
            case SDK_MODEL_TIME_LANDMARK:
                ret="SDK_MODEL_TIME_LANDMARK:3:人脸特征点检测";
            break;
            case SDK_MODEL_TIME_GENUINE:
                ret="SDK_MODEL_TIME_GENUINE:4:活体检测";
            break;
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF:
                ret="SDK_MODEL_TIME_FACE_RECOGNIZE_TF:5:tensforflow: 人脸识别";
            break;
            case SDK_MODEL_TIME_QUALITY:
                ret="SDK_MODEL_TIME_QUALITY:6:质量控制";
            break;
            case SDK_MODEL_TIME_DISTANCE:
                ret="SDK_MODEL_TIME_DISTANCE:7:距离检测";
            break;
            case SDK_MODEL_TIME_SIMILARITY:
                ret="SDK_MODEL_TIME_SIMILARITY:8:相似性检测";
            break;
            case SDK_MODEL_TIME_BUSINESS:
                ret="SDK_MODEL_TIME_BUSINESS:9:业务逻辑";
            break;
            case SDK_MODEL_TIME_FACE_CNN:
                ret="SDK_MODEL_TIME_FACE_CNN:10:detect face cnn";
            break;
            case SDK_MODEL_TIME_TVM:
                ret="SDK_MODEL_TIME_TVM:11:tvm";
            break;
            case SDK_MODEL_TIME_GENUINE_RED:
                ret="SDK_MODEL_TIME_GENUINE_RED:12:活体检测red";
            break;
        }
        return ret;
    }
    /**
     * Gives the same labels as to_string without the name and index prefix; the two switches are
     * kept in step by hand, so a new slot needs a case in both.
     */
    public static String to_desc(int value){
        String ret=String.valueOf(value);
        switch(value){
            case SDK_MODEL_TIME_TOTAL:
                ret="SDK总耗时";
            break;
            case SDK_MODEL_TIME_BLUR:
                ret="清晰度/抖动";
            break;
            case SDK_MODEL_TIME_OPENCV_HAAR:
                ret="人脸检测";
            break;
            case SDK_MODEL_TIME_LANDMARK:
                ret="人脸特征点检测";
            break;
            case SDK_MODEL_TIME_GENUINE:
                ret="活体检测";
            break;
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF:
                ret="tensforflow: 人脸识别";
            break;
            case SDK_MODEL_TIME_QUALITY:
                ret="质量控制";
            break;
            case SDK_MODEL_TIME_DISTANCE:
                ret="距离检测";
            break;
            case SDK_MODEL_TIME_SIMILARITY:
                ret="相似性检测";
            break;
            case SDK_MODEL_TIME_BUSINESS:
                ret="业务逻辑";
            break;
            case SDK_MODEL_TIME_FACE_CNN:
                ret="detect face cnn";
            break;
            case SDK_MODEL_TIME_TVM:
                ret="tvm";
            break;
            case SDK_MODEL_TIME_GENUINE_RED:
                ret="活体检测red";
            break;
        }
        return ret;
    }
    /**
     * No range check: with a 13-entry array, get_time(arr, 12) reads the last entry and
     * get_time(arr, 13) throws.
     */
    public static int get_time(int[] model_times, int model_type_time){
        return model_times[model_type_time];
    }
    /**
     * Each getter from here down fixes one slot and delegates to get_time, so all of them share
     * its bounds and null behaviour; get_genuine_red reads slot 12 and so needs an array of length
     * 13.
     */
    public static int get_total(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_TOTAL);
    }
    public static int get_blur(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_BLUR);
    }
    public static int get_opencv_haar(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_OPENCV_HAAR);
    }
    public static int get_landmark(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_LANDMARK);
    }
    public static int get_genuine(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_GENUINE);
    }
    public static int get_face_recognize_tf(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_FACE_RECOGNIZE_TF);
    }
    public static int get_quality(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_QUALITY);
    }
    public static int get_distance(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_DISTANCE);
    }
    public static int get_similarity(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_SIMILARITY);
    }
    public static int get_business(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_BUSINESS);
    }
    public static int get_face_cnn(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_FACE_CNN);
    }
    public static int get_tvm(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_TVM);
    }
    public static int get_genuine_red(int[] model_times){
        return DlibFaceDetectModelTime.get_time(model_times, DlibFaceDetectModelTime.SDK_MODEL_TIME_GENUINE_RED);
    }
}
