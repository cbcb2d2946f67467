/*
 * Names the slots of an int array of per-step times and reads them back. Each SDK_MODEL_TIME_*
 * constant is an index from 0 to 13, and SDK_MODEL_TIME_COUNT, 14, is one past the last, so an
 * array of that length has a slot for every step. Each get_* method delegates to get_time with its
 * fixed index, while to_string and to_desc turn an index into a readable label. Indices 1 to 13
 * match the numbered sections of DlibFaceDetectModel's settings, except 9, which has no settings
 * there.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class DlibFaceDetectModelTime {

    /**
     * 转化为字符串
     * @return 名称:时间位置:描述
     */
    public static String to_string(int index) {
        // The labels are literal strings, so the number inside each one does not follow its
        // constant: renumbering a constant leaves the old number in its text. For example,
        // to_string(2) returns "SDK_MODEL_TIME_OPENCV_HAAR:2:人脸检测", while to_string(14) or
        // to_string(-1) matches no case and returns "14" or "-1".
        String ret = String.valueOf(index);
        switch (index) {
            case SDK_MODEL_TIME_TOTAL: {
                ret = "SDK_MODEL_TIME_TOTAL:0:SDK总耗时";
                break;
            }
            case SDK_MODEL_TIME_BLUR: {
                ret = "SDK_MODEL_TIME_BLUR:1:清晰度/抖动";
                break;
            }
            case SDK_MODEL_TIME_OPENCV_HAAR: {
                ret = "SDK_MODEL_TIME_OPENCV_HAAR:2:人脸检测";
                break;
            }
            case SDK_MODEL_TIME_LANDMARK: {
                ret = "SDK_MODEL_TIME_LANDMARK:3:人脸特征点检测：68点";
                break;
            }
            case SDK_MODEL_TIME_GENUINE: {
                ret = "SDK_MODEL_TIME_GENUINE:4:活体检测";
                break;
            }
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF: {
                // This description contains an ASCII colon, so the line has four colon-separated
                // fields instead of three. The full-width colons in the LANDMARK and YINBAO labels
                // are different characters and do not split.
                ret = "SDK_MODEL_TIME_FACE_RECOGNIZE_TF:5:tensforflow: 人脸识别";
                break;
            }
            case SDK_MODEL_TIME_QUALITY: {
                ret = "SDK_MODEL_TIME_QUALITY:6:质量控制";
                break;
            }
            case SDK_MODEL_TIME_DISTANCE: {
                ret = "SDK_MODEL_TIME_DISTANCE:7:距离检测";
                break;
            }
            case SDK_MODEL_TIME_SIMILARITY: {
                ret = "SDK_MODEL_TIME_SIMILARITY:8:相似性检测";
                break;
            }
            case SDK_MODEL_TIME_BUSINESS: {
                ret = "SDK_MODEL_TIME_BUSINESS:9:业务逻辑";
                break;
            }
            case SDK_MODEL_TIME_FACE_CNN: {
                ret = "SDK_MODEL_TIME_FACE_CNN:10:detect face cnn";
                break;
            }
            case SDK_MODEL_TIME_TVM: {
                ret = "SDK_MODEL_TIME_TVM:11:tvm";
                break;
            }
            case SDK_MODEL_TIME_GENUINE_RED: {
                ret = "SDK_MODEL_TIME_GENUINE_RED:12:活体检测red";
                break;
            }
            case SDK_MODEL_TIME_YINBAO: {
                ret = "SDK_MODEL_TIME_YINBAO:13:银保：亮度/清晰度";
                break;
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * 字符串描述
     * @return 描述
     */
    public static String to_desc(int index) {
        // Returns the same descriptions as the third field of to_string, so any text change must
        // be made in both switches to keep them in step. An unknown index again comes back as its
        // decimal text.
        String ret = String.valueOf(index);
        switch (index) {
            case SDK_MODEL_TIME_TOTAL: {
                ret = "SDK总耗时";
                break;
            }
            case SDK_MODEL_TIME_BLUR: {
                ret = "清晰度/抖动";
                break;
            }
            case SDK_MODEL_TIME_OPENCV_HAAR: {
                ret = "人脸检测";
                break;
            }
            case SDK_MODEL_TIME_LANDMARK: {
                ret = "人脸特征点检测：68点";
                break;
            }
            case SDK_MODEL_TIME_GENUINE: {
                ret = "活体检测";
                break;
            }
            case SDK_MODEL_TIME_FACE_RECOGNIZE_TF: {
                ret = "tensforflow: 人脸识别";
                break;
            }
            case SDK_MODEL_TIME_QUALITY: {
                ret = "质量控制";
                break;
            }
            case SDK_MODEL_TIME_DISTANCE: {
                ret = "距离检测";
                break;
            }
            case SDK_MODEL_TIME_SIMILARITY: {
                ret = "相似性检测";
                break;
            }
            case SDK_MODEL_TIME_BUSINESS: {
                ret = "业务逻辑";
                break;
            }
            case SDK_MODEL_TIME_FACE_CNN: {
                ret = "detect face cnn";
                break;
            }
            case SDK_MODEL_TIME_TVM: {
                ret = "tvm";
                break;
            }
            case SDK_MODEL_TIME_GENUINE_RED: {
                ret = "活体检测red";
                break;
            }
            case SDK_MODEL_TIME_YINBAO: {
                ret = "银保：亮度/清晰度";
                break;
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * Reads times[_index] with no check of its own. A null array throws NullPointerException, and
     * an index outside 0 to times.length - 1 throws ArrayIndexOutOfBoundsException. An array
     * shorter than SDK_MODEL_TIME_COUNT therefore fails for the getters of the higher slots.
     */
    public static int get_time(int[] times, int _index) {
        return times[_index];
    }

    public static final int SDK_MODEL_TIME_TOTAL = 0;
    /**
     * Slot 0 is labelled as the SDK total, but this class never computes it from the other slots;
     * it only reads what the array holds.
     */
    public static int get_total(int[] times) { return get_time(times, SDK_MODEL_TIME_TOTAL); }

    public static final int SDK_MODEL_TIME_BLUR = 1;
    public static int get_blur(int[] times) { return get_time(times, SDK_MODEL_TIME_BLUR); }

    public static final int SDK_MODEL_TIME_OPENCV_HAAR = 2;
    public static int get_opencv_haar(int[] times) { return get_time(times, SDK_MODEL_TIME_OPENCV_HAAR); }

    public static final int SDK_MODEL_TIME_LANDMARK = 3;
    public static int get_landmark(int[] times) { return get_time(times, SDK_MODEL_TIME_LANDMARK); }

    public static final int SDK_MODEL_TIME_GENUINE = 4;
    public static int get_genuine(int[] times) { return get_time(times, SDK_MODEL_TIME_GENUINE); }

    public static final int SDK_MODEL_TIME_FACE_RECOGNIZE_TF = 5;
    public static int get_face_recognize_tf(int[] times) { return get_time(times, SDK_MODEL_TIME_FACE_RECOGNIZE_TF); }

    public static final int SDK_MODEL_TIME_QUALITY = 6;
    public static int get_quality(int[] times) { return get_time(times, SDK_MODEL_TIME_QUALITY); }

    public static final int SDK_MODEL_TIME_DISTANCE = 7;
    public static int get_distance(int[] times) { return get_time(times, SDK_MODEL_TIME_DISTANCE); }

    public static final int SDK_MODEL_TIME_SIMILARITY = 8;
    public static int get_similarity(int[] times) { return get_time(times, SDK_MODEL_TIME_SIMILARITY); }

    public static final int SDK_MODEL_TIME_BUSINESS = 9;
    public static int get_business(int[] times) { return get_time(times, SDK_MODEL_TIME_BUSINESS); }

    public static final int SDK_MODEL_TIME_FACE_CNN = 10;
    public static int get_face_cnn(int[] times) {
        return get_time(times, SDK_MODEL_TIME_FACE_CNN);
    }

    public static final int SDK_MODEL_TIME_TVM = 11;
    public static int get_tvm(int[] times) {
        return get_time(times, SDK_MODEL_TIME_TVM);
    }

    public static final int SDK_MODEL_TIME_GENUINE_RED = 12;
    public static int get_genuine_red(int[] times) {
        return get_time(times, SDK_MODEL_TIME_GENUINE_RED);
    }

    public static final int SDK_MODEL_TIME_YINBAO = 13;
    public static int get_yinbao(int[] times) {
        return get_time(times, SDK_MODEL_TIME_YINBAO);
    }

    /**
     * Equals the highest index, 13, plus one. A new slot must take 14, and this count must rise to
     * 15; otherwise arrays sized by it will lack the new slot.
     */
    public static final int SDK_MODEL_TIME_COUNT = 14;

}
