/*
 * Lists the tunable switches and thresholds of a face-processing pipeline as pairs of constants: a
 * *_KEY string that names the option and a *_VALUE int that holds its default. to_string maps a
 * key name to one line of text of the form NAME:default:VALUE:description, so callers can list or
 * log every option from the key alone. Nothing here reads or stores settings. The class holds only
 * compile-time constants and one pure lookup method, so it keeps no state and needs no call order.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

/*
对外部暴露的开关项
*/
public class DlibFaceDetectModel {
    /**
     * Each *_KEY is a compile-time constant string, which is what lets to_string use it as a case
     * label. Dropping final or computing the text at run time would stop that switch from
     * compiling, and two keys with the same text would also be rejected as duplicate labels.
     */
    public static final String TOTAL_VERSION_MAIN_KEY =  "TOTAL_VERSION_MAIN";
    /**
     * Defaults are stored twice: once in each *_VALUE constant and again as digits inside the
     * matching to_string text, e.g. 1 here and "default:1" below. A changed default must be edited
     * in both places, or to_string will keep reporting the old number.
     */
    public static final int TOTAL_VERSION_MAIN_VALUE =  1;
    public static final String TOTAL_VERSION_MINOR_KEY =  "TOTAL_VERSION_MINOR";
    public static final int TOTAL_VERSION_MINOR_VALUE =  0;
    public static final String TOTAL_VERSION_BUILD_KEY =  "TOTAL_VERSION_BUILD";
    public static final int TOTAL_VERSION_BUILD_VALUE =  190814;

    public static final String BLUR_ENABLE_KEY =  "BLUR_ENABLE";
    public static final int BLUR_ENABLE_VALUE =  0;
    public static final String BLUR_ENABLE_BLUR_KEY =  "BLUR_ENABLE_BLUR";
    public static final int BLUR_ENABLE_BLUR_VALUE =  0;
    public static final String BLUR_ENABLE_DARK_KEY =  "BLUR_ENABLE_DARK";
    public static final int BLUR_ENABLE_DARK_VALUE =  0;
    public static final String BLUR_ENABLE_LIGHT_KEY =  "BLUR_ENABLE_LIGHT";
    public static final int BLUR_ENABLE_LIGHT_VALUE =  0;
    /**
     * The three mask defaults 1, 2 and 4 each take a separate bit, so any mix of them ORs to a
     * distinct number: BLUR with LIGHT gives 1 | 4 = 5, and all three give 7. A new mask would
     * need the next free bit, 8, to keep that property.
     */
    public static final String BLUR_MASK_BLUR_KEY =  "BLUR_MASK_BLUR";
    public static final int BLUR_MASK_BLUR_VALUE =  1;
    public static final String BLUR_MASK_DARK_KEY =  "BLUR_MASK_DARK";
    public static final int BLUR_MASK_DARK_VALUE =  2;
    public static final String BLUR_MASK_LIGHT_KEY =  "BLUR_MASK_LIGHT";
    public static final int BLUR_MASK_LIGHT_VALUE =  4;

    public static final String OPENCV_HAAR_ENABLE_KEY =  "OPENCV_HAAR_ENABLE";
    public static final int OPENCV_HAAR_ENABLE_VALUE =  0;
    /**
     * The to_string text marks this value as scaled by 100, so the stored integer 110 stands for
     * 1.10. Keeping it an int means a finer factor such as 1.05 is written as 105.
     */
    public static final String OPENCV_HAAR_SCALE_FACTOR_KEY =  "OPENCV_HAAR_SCALE_FACTOR";
    public static final int OPENCV_HAAR_SCALE_FACTOR_VALUE =  110;
    public static final String OPENCV_HAAR_MIN_NEIGHBORS_KEY =  "OPENCV_HAAR_MIN_NEIGHBORS";
    public static final int OPENCV_HAAR_MIN_NEIGHBORS_VALUE =  3;
    public static final String OPENCV_HAAR_MIN_SIZE_KEY =  "OPENCV_HAAR_MIN_SIZE";
    public static final int OPENCV_HAAR_MIN_SIZE_VALUE =  40;

    public static final String LANDMARK_ENABLE_KEY =  "LANDMARK_ENABLE";
    public static final int LANDMARK_ENABLE_VALUE =  0;
    public static final String LANDMARK_METHOD_KEY =  "LANDMARK_METHOD";
    public static final int LANDMARK_METHOD_VALUE =  1;

    public static final String GENUINE_ENABLE_KEY =  "GENUINE_ENABLE";
    public static final int GENUINE_ENABLE_VALUE =  0;

    public static final String FACE_RECOGNIZE_TF_ENABLE_KEY =  "FACE_RECOGNIZE_TF_ENABLE";
    public static final int FACE_RECOGNIZE_TF_ENABLE_VALUE =  0;

    public static final String QUALITY_ENABLE_KEY =  "QUALITY_ENABLE";
    public static final int QUALITY_ENABLE_VALUE =  0;
    /**
     * The clarity bounds default to a range with the minimum below the maximum, 12 to 45. Changing
     * one default without the other can invert that range.
     */
    public static final String QUALITY_CLEAR_MIN_KEY =  "QUALITY_CLEAR_MIN";
    public static final int QUALITY_CLEAR_MIN_VALUE =  12;
    public static final String QUALITY_CLEAR_MAX_KEY =  "QUALITY_CLEAR_MAX";
    public static final int QUALITY_CLEAR_MAX_VALUE =  45;
    public static final String QUALITY_LIGHT_MAX_KEY =  "QUALITY_LIGHT_MAX";
    public static final int QUALITY_LIGHT_MAX_VALUE =  2200;
    public static final String QUALITY_HALO_MAX_KEY =  "QUALITY_HALO_MAX";
    public static final int QUALITY_HALO_MAX_VALUE =  1500;
    public static final String QUALITY_SIMILARITY_MIN_KEY =  "QUALITY_SIMILARITY_MIN";
    public static final int QUALITY_SIMILARITY_MIN_VALUE =  35;

    public static final String DISTANCE_ENABLE_KEY =  "DISTANCE_ENABLE";
    public static final int DISTANCE_ENABLE_VALUE =  0;
    /**
     * As with the clarity bounds, the defaults keep DISTANCE_MIN1 below DISTANCE_MAX1 (20 < 75).
     */
    public static final String DISTANCE_MIN1_KEY =  "DISTANCE_MIN1";
    public static final int DISTANCE_MIN1_VALUE =  20;
    public static final String DISTANCE_MAX1_KEY =  "DISTANCE_MAX1";
    public static final int DISTANCE_MAX1_VALUE =  75;

    public static final String SIMILARITY_ENABLE_KEY =  "SIMILARITY_ENABLE";
    public static final int SIMILARITY_ENABLE_VALUE =  0;
    public static final String SIMILARITY_COUNT_KEY =  "SIMILARITY_COUNT";
    public static final int SIMILARITY_COUNT_VALUE =  5;

    public static final String FACE_CNN_ENABLE_KEY =  "FACE_CNN_ENABLE";
    public static final int FACE_CNN_ENABLE_VALUE =  0;

    public static final String TVM_ENABLE_KEY =  "TVM_ENABLE";
    public static final int TVM_ENABLE_VALUE =  0;
    /**
     * The to_string text for this key lists the accepted model ids 1 to 3, and the one for TVM_CPU
     * gives 0 and 1 as its two settings. Both defaults pick the first listed choice.
     */
    public static final String TVM_MODEL_ID_KEY =  "TVM_MODEL_ID";
    public static final int TVM_MODEL_ID_VALUE =  1;
    public static final String TVM_CPU_KEY =  "TVM_CPU";
    public static final int TVM_CPU_VALUE =  0;
    public static final String TVM_TEMP_DIR_KEY =  "TVM_TEMP_DIR";
    public static final int TVM_TEMP_DIR_VALUE =  0;
    public static final String TVM_RUN_SUCCESS_KEY =  "TVM_RUN_SUCCESS";
    public static final int TVM_RUN_SUCCESS_VALUE =  0;

    public static final String GENUINE_RED_ENABLE_KEY =  "GENUINE_RED_ENABLE";
    public static final int GENUINE_RED_ENABLE_VALUE =  0;

    public static final String DR_FACE_ENABLE_KEY =  "DR_FACE_ENABLE";
    /**
     * The three DR_* switches default to 1, while every other *_ENABLE default in this class is 0.
     */
    public static final int DR_FACE_ENABLE_VALUE =  1;
    public static final String DR_FACE_PADDING_KEY =  "DR_FACE_PADDING";
    public static final int DR_FACE_PADDING_VALUE =  36;
    public static final String DR_IDCARD_ENABLE_KEY =  "DR_IDCARD_ENABLE";
    public static final int DR_IDCARD_ENABLE_VALUE =  1;
    public static final String DR_CAPTION_ENABLE_KEY =  "DR_CAPTION_ENABLE";
    public static final int DR_CAPTION_ENABLE_VALUE =  1;

    /**
     * Returns "KEY:default:VALUE:description" for a known key, and the key itself for any other
     * string. key must not be null, because a switch on a String throws NullPointerException for
     * null.
     */
    public static String to_string(String key) {
        // The switch has no default branch, so this initial value is what every unmatched key
        // returns. Matching is exact and case-sensitive, so "blur_enable" comes back unchanged.
        String ret = String.valueOf(key);
        // Case order does not matter because the labels are distinct strings. A new option needs
        // its own case here as well as its KEY/VALUE pair, or to_string will only echo its name.
        switch (key) {
            case TOTAL_VERSION_MAIN_KEY:
                ret = "TOTAL_VERSION_MAIN:default:1:主版本号";
                break;

            case TOTAL_VERSION_MINOR_KEY:
                ret = "TOTAL_VERSION_MINOR:default:0:次版本号";
                break;

            case TOTAL_VERSION_BUILD_KEY:
                ret = "TOTAL_VERSION_BUILD:default:190814:编译号";
                break;

            case BLUR_ENABLE_KEY:
                ret = "BLUR_ENABLE:default:0:是否开启清晰度";
                break;
            case BLUR_ENABLE_BLUR_KEY:
                ret = "BLUR_ENABLE_BLUR:default:0:是否开启";
                break;
            case BLUR_ENABLE_DARK_KEY:
                ret = "BLUR_ENABLE_DARK:default:0:是否开启";
                break;
            case BLUR_ENABLE_LIGHT_KEY:
                ret = "BLUR_ENABLE_LIGHT:default:0:是否开启";
                break;
            case BLUR_MASK_BLUR_KEY:
                ret = "BLUR_MASK_BLUR:default:1:抖动";
                break;
            case BLUR_MASK_DARK_KEY:
                ret = "BLUR_MASK_DARK:default:2:太暗";
                break;
            case BLUR_MASK_LIGHT_KEY:
                ret = "BLUR_MASK_LIGHT:default:4:太亮";
                break;

            case OPENCV_HAAR_ENABLE_KEY:
                // Some descriptions carry extra colon-separated fields, so a reader that splits
                // the result on ':' must treat everything after the third colon as the
                // description. This text splits into five parts.
                ret = "OPENCV_HAAR_ENABLE:default:0:是否开启人脸检测:2-opencv haar";
                break;
            case OPENCV_HAAR_SCALE_FACTOR_KEY:
                ret = "OPENCV_HAAR_SCALE_FACTOR:default:110:缩放尺度(/100)";
                break;
            case OPENCV_HAAR_MIN_NEIGHBORS_KEY:
                ret = "OPENCV_HAAR_MIN_NEIGHBORS:default:3:minNeighbors";
                break;
            case OPENCV_HAAR_MIN_SIZE_KEY:
                ret = "OPENCV_HAAR_MIN_SIZE:default:40:最小尺寸";
                break;

            case LANDMARK_ENABLE_KEY:
                ret = "LANDMARK_ENABLE:default:0:是否开启人脸特征点检测";
                break;
            case LANDMARK_METHOD_KEY:
                ret = "LANDMARK_METHOD:default:1:人脸特征点检测的方法";
                break;

            case GENUINE_ENABLE_KEY:
                ret = "GENUINE_ENABLE:default:0:是否开启活体检测";
                break;

            case FACE_RECOGNIZE_TF_ENABLE_KEY:
                ret = "FACE_RECOGNIZE_TF_ENABLE:default:0:是否人脸识别";
                break;

            case QUALITY_ENABLE_KEY:
                ret = "QUALITY_ENABLE:default:0:是否开启质量控制";
                break;
            case QUALITY_CLEAR_MIN_KEY:
                ret = "QUALITY_CLEAR_MIN:default:12:清晰度阈值:最小";
                break;
            case QUALITY_CLEAR_MAX_KEY:
                ret = "QUALITY_CLEAR_MAX:default:45:清晰度阈值:最大";
                break;
            case QUALITY_LIGHT_MAX_KEY:
                ret = "QUALITY_LIGHT_MAX:default:2200:亮度阈值(K)";
                break;
            case QUALITY_HALO_MAX_KEY:
                ret = "QUALITY_HALO_MAX:default:1500:过曝阈值(K)";
                break;
            case QUALITY_SIMILARITY_MIN_KEY:
                ret = "QUALITY_SIMILARITY_MIN:default:35:相似度阈值";
                break;

            case DISTANCE_ENABLE_KEY:
                ret = "DISTANCE_ENABLE:default:0:是否开启距离检测";
                break;
            case DISTANCE_MIN1_KEY:
                ret = "DISTANCE_MIN1:default:20:距离的最小值";
                break;
            case DISTANCE_MAX1_KEY:
                ret = "DISTANCE_MAX1:default:75:距离的最大值";
                break;

            case SIMILARITY_ENABLE_KEY:
                ret = "SIMILARITY_ENABLE:default:0:是否开启相似度检测";
                break;
            case SIMILARITY_COUNT_KEY:
                ret = "SIMILARITY_COUNT:default:5:总共收集不相似图片的张数";
                break;

            case FACE_CNN_ENABLE_KEY:
                ret = "FACE_CNN_ENABLE:default:0:启用";
                break;

            case TVM_ENABLE_KEY:
                ret = "TVM_ENABLE:default:0:是否开启tvm";
                break;
            case TVM_MODEL_ID_KEY:
                ret = "TVM_MODEL_ID:default:1:tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57";
                break;
            case TVM_CPU_KEY:
                // This description itself contains " : ", so the result splits into five parts on
                // ':', and the fourth part keeps a trailing space.
                ret = "TVM_CPU:default:0:tvm cpu : 0 - cpu, 1 - gpu";
                break;
            case TVM_TEMP_DIR_KEY:
                ret = "TVM_TEMP_DIR:default:0:temp folder";
                break;
            case TVM_RUN_SUCCESS_KEY:
                ret = "TVM_RUN_SUCCESS:default:0:run success";
                break;

            case GENUINE_RED_ENABLE_KEY:
                ret = "GENUINE_RED_ENABLE:default:0:是否开启 活体检测red";
                break;

            case DR_FACE_ENABLE_KEY:
                ret = "DR_FACE_ENABLE:default:1:是否开启 双录-人脸";
                break;
            case DR_FACE_PADDING_KEY:
                // The padding number 36 appears twice in this literal, once as the default and
                // once inside the description. A new default has to be written in both spots as
                // well as in DR_FACE_PADDING_VALUE.
                ret = "DR_FACE_PADDING:default:36:识别人脸前，四周padding 36个像素";
                break;
            case DR_IDCARD_ENABLE_KEY:
                ret = "DR_IDCARD_ENABLE:default:1:是否开启 双录-身份证";
                break;
            case DR_CAPTION_ENABLE_KEY:
                ret = "DR_CAPTION_ENABLE:default:1:是否开启 双录-标题";
                break;
        }
        return ret;
    }

}
