/*
 * Holds the face-detection settings as pairs of constants, a key-name string and its default int,
 * and to_string turns a key name into a readable descriptor. Nothing here reads the constants:
 * to_string keeps its own copy of each default as text. Changing a *_VALUE constant therefore
 * means editing the matching case in to_string as well, or the two will disagree.
 */
package com.evletix.tpaiface.v1907;

public class DlibFaceDetectModel {

    /**
     * Switch for face detection; the descriptor lists 2 as the OpenCV Haar detector, and 2 is the
     * default.
     */
    public static final String OPENCV_HAAR_ENABLE_KEY = "OPENCV_HAAR_ENABLE";
    public static final int OPENCV_HAAR_ENABLE_VALUE = 2;

    public static final String OPENCV_HAAR_SCALE_FACTOR_KEY = "OPENCV_HAAR_SCALE_FACTOR";
    /**
     * The scale factor is stored in hundredths, so the default 110 means a factor of 1.10.
     */
    public static final int OPENCV_HAAR_SCALE_FACTOR_VALUE = 110;

    public static final String OPENCV_HAAR_MIN_NEIGHBORS_KEY = "OPENCV_HAAR_MIN_NEIGHBORS";
    /**
     * The minNeighbors count for the Haar detector, default 3.
     */
    public static final int OPENCV_HAAR_MIN_NEIGHBORS_VALUE = 3;

    public static final String OPENCV_HAAR_MIN_SIZE_KEY = "OPENCV_HAAR_MIN_SIZE";
    /**
     * Minimum size, default 40; the descriptor gives no unit.
     */
    public static final int OPENCV_HAAR_MIN_SIZE_VALUE = 40;

    public static final String QUALITY_ENABLE_KEY = "QUALITY_ENABLE";
    /**
     * Switch for quality control, default 0.
     */
    public static final int QUALITY_ENABLE_VALUE = 0;

    public static final String FACE_CNN_ENABLE_KEY = "FACE_CNN_ENABLE";
    public static final int FACE_CNN_ENABLE_VALUE = 0;

    public static final String TVM_ENABLE_KEY = "TVM_ENABLE";
    /**
     * Switch for TVM, default 0.
     */
    public static final int TVM_ENABLE_VALUE = 0;

    public static final String TVM_MODEL_ID_KEY = "TVM_MODEL_ID";
    /**
     * Selects the TVM model: 1 live, 2 MobileFaceNet, 3 atten57; the default is 1.
     */
    public static final int TVM_MODEL_ID_VALUE = 1;

    public static final String TVM_CPU_KEY = "TVM_CPU";
    /**
     * 0 runs TVM on the CPU and 1 on the GPU.
     */
    public static final int TVM_CPU_VALUE = 0;

    public static final String SIMILARITY_ENABLE_KEY = "SIMILARITY_ENABLE";
    /**
     * Switch for the similarity check, default 0.
     */
    public static final int SIMILARITY_ENABLE_VALUE = 0;

    public static final String SIMILARITY_COUNT_KEY = "SIMILARITY_COUNT";
    /**
     * Total number of dissimilar images to collect, default 5.
     */
    public static final int SIMILARITY_COUNT_VALUE = 5;

    public static final String DISTANCE_ENABLE_KEY = "DISTANCE_ENABLE";
    /**
     * Switch for the distance check, default 0.
     */
    public static final int DISTANCE_ENABLE_VALUE = 0;

    public static final String QUALITY_HALO_MAX_KEY = "QUALITY_HALO_MAX";
    /**
     * Overexposure threshold given in K, default 1500.
     */
    public static final int QUALITY_HALO_MAX_VALUE = 1500;

    /**
     * Described as the temp folder; this key and TVM_RUN_SUCCESS ("run success") are both ints
     * with default 0.
     */
    public static final String TVM_TEMP_DIR_KEY = "TVM_TEMP_DIR";
    public static final int TVM_TEMP_DIR_VALUE = 0;

    public static final String TVM_RUN_SUCCESS_KEY = "TVM_RUN_SUCCESS";
    public static final int TVM_RUN_SUCCESS_VALUE = 0;

    public static final String GENUINE_ENABLE_KEY = "GENUINE_ENABLE";
    /**
     * Switch for liveness detection, default 0.
     */
    public static final int GENUINE_ENABLE_VALUE = 0;

    public static final String LANDMARK_ENABLE_KEY = "LANDMARK_ENABLE";
    /**
     * Switch for landmark detection, default 0.
     */
    public static final int LANDMARK_ENABLE_VALUE = 0;

    public static final String LANDMARK_METHOD_KEY = "LANDMARK_METHOD";
    /**
     * Landmark detection method, default 1; the descriptor does not list the choices.
     */
    public static final int LANDMARK_METHOD_VALUE = 1;

    /**
     * The main, minor and build version numbers default to 1, 0 and 190720.
     */
    public static final String TOTAL_VERSION_MAIN_KEY = "TOTAL_VERSION_MAIN";
    public static final int TOTAL_VERSION_MAIN_VALUE = 1;

    public static final String TOTAL_VERSION_MINOR_KEY = "TOTAL_VERSION_MINOR";
    public static final int TOTAL_VERSION_MINOR_VALUE = 0;

    public static final String TOTAL_VERSION_BUILD_KEY = "TOTAL_VERSION_BUILD";
    public static final int TOTAL_VERSION_BUILD_VALUE = 190720;

    public static final String BLUR_ENABLE_KEY = "BLUR_ENABLE";
    /**
     * Switch for the sharpness check; BLUR_ENABLE_BLUR, BLUR_ENABLE_DARK and BLUR_ENABLE_LIGHT
     * below are further switches, each with default 0.
     */
    public static final int BLUR_ENABLE_VALUE = 0;

    public static final String BLUR_ENABLE_BLUR_KEY = "BLUR_ENABLE_BLUR";
    public static final int BLUR_ENABLE_BLUR_VALUE = 0;

    public static final String BLUR_ENABLE_DARK_KEY = "BLUR_ENABLE_DARK";
    public static final int BLUR_ENABLE_DARK_VALUE = 0;

    public static final String BLUR_ENABLE_LIGHT_KEY = "BLUR_ENABLE_LIGHT";
    public static final int BLUR_ENABLE_LIGHT_VALUE = 0;

    public static final String BLUR_MASK_BLUR_KEY = "BLUR_MASK_BLUR";
    /**
     * The mask values 1 (shake), 2 (too dark) and 4 (too bright) are distinct powers of two, so
     * they combine with OR: shake plus too dark gives 1 | 2 = 3, and all three give 7.
     */
    public static final int BLUR_MASK_BLUR_VALUE = 1;

    public static final String BLUR_MASK_DARK_KEY = "BLUR_MASK_DARK";
    public static final int BLUR_MASK_DARK_VALUE = 2;

    public static final String BLUR_MASK_LIGHT_KEY = "BLUR_MASK_LIGHT";
    public static final int BLUR_MASK_LIGHT_VALUE = 4;


    /**
     * Mouth-open threshold band: the high end is 44 and the low end, below, is 40.
     */
    public static final String LANDMARK_MOUTH_MAX_KEY = "LANDMARK_MOUTH_MAX";
    public static final int LANDMARK_MOUTH_MAX_VALUE = 44;

    public static final String LANDMARK_MOUTH_MIN_KEY = "LANDMARK_MOUTH_MIN";
    public static final int LANDMARK_MOUTH_MIN_VALUE = 40;

    public static final String FACE_RECOGNIZE_TF_ENABLE_KEY = "FACE_RECOGNIZE_TF_ENABLE";
    /**
     * Switch for face recognition, default 0.
     */
    public static final int FACE_RECOGNIZE_TF_ENABLE_VALUE = 0;

    /**
     * Sharpness thresholds: minimum 12 here and maximum 45 below.
     */
    public static final String QUALITY_CLEAR_MIN_KEY = "QUALITY_CLEAR_MIN";
    public static final int QUALITY_CLEAR_MIN_VALUE = 12;

    public static final String QUALITY_CLEAR_MAX_KEY = "QUALITY_CLEAR_MAX";
    public static final int QUALITY_CLEAR_MAX_VALUE = 45;

    public static final String QUALITY_LIGHT_MAX_KEY = "QUALITY_LIGHT_MAX";
    /**
     * Brightness threshold in K, default 2200.
     */
    public static final int QUALITY_LIGHT_MAX_VALUE = 2200;

    public static final String QUALITY_SIMILARITY_MIN_KEY = "QUALITY_SIMILARITY_MIN";
    /**
     * Similarity threshold, default 35.
     */
    public static final int QUALITY_SIMILARITY_MIN_VALUE = 35;

    /**
     * Distance range: minimum 20 here and maximum 75 below.
     */
    public static final String DISTANCE_MIN1_KEY = "DISTANCE_MIN1";
    public static final int DISTANCE_MIN1_VALUE = 20;

    public static final String DISTANCE_MAX1_KEY = "DISTANCE_MAX1";
    public static final int DISTANCE_MAX1_VALUE = 75;

    public static final String GENUINE_RED_ENABLE_KEY = "GENUINE_RED_ENABLE";
    /**
     * Switch for the red variant of liveness detection, default 0.
     */
    public static final int GENUINE_RED_ENABLE_VALUE = 0;

    /**
     * Looks up a key name and returns a colon-separated descriptor made of the key, the word
     * default, the default value, a description and sometimes extra notes. For example,
     * to_string("TVM_CPU") returns "TVM_CPU:default:0:tvm cpu : 0 - cpu, 1 - gpu".
     */
    public static String to_string(String code) {
        // ret starts as the key itself, so an unknown key such as "FOO" is returned unchanged as
        // "FOO".
        String ret = String.valueOf(code);
        // A switch on a null String throws NullPointerException, so a null code fails here even
        // though String.valueOf accepted it.
        switch (code) {
            case "OPENCV_HAAR_ENABLE":
                // The trailing "2-opencv haar" is a fifth field that names what the value 2
                // selects.
                ret = "OPENCV_HAAR_ENABLE:default:2:是否开启人脸检测:2-opencv haar";
                break;
            case "OPENCV_HAAR_SCALE_FACTOR":
                ret = "OPENCV_HAAR_SCALE_FACTOR:default:110:缩放尺度(/100)";
                break;
            case "OPENCV_HAAR_MIN_NEIGHBORS":
                ret = "OPENCV_HAAR_MIN_NEIGHBORS:default:3:minNeighbors";
                break;
            case "OPENCV_HAAR_MIN_SIZE":
                ret = "OPENCV_HAAR_MIN_SIZE:default:40:最小尺寸";
                break;
            case "QUALITY_ENABLE":
                ret = "QUALITY_ENABLE:default:0:是否开启质量控制";
                break;
            case "FACE_CNN_ENABLE":
                ret = "FACE_CNN_ENABLE:default:0:启用";
                break;
            case "TVM_ENABLE":
                ret = "TVM_ENABLE:default:0:是否开启tvm";
                break;
            case "TVM_MODEL_ID":
                // The description contains another colon, so splitting this string on ':' gives
                // five fields rather than four; QUALITY_CLEAR_MIN and QUALITY_CLEAR_MAX behave the
                // same way.
                ret = "TVM_MODEL_ID:default:1:tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57";
                break;
            case "TVM_CPU":
                ret = "TVM_CPU:default:0:tvm cpu : 0 - cpu, 1 - gpu";
                break;
            case "SIMILARITY_ENABLE":
                ret = "SIMILARITY_ENABLE:default:0:是否开启相似度检测";
                break;
            case "SIMILARITY_COUNT":
                ret = "SIMILARITY_COUNT:default:5:总共收集不相似图片的张数";
                break;
            case "DISTANCE_ENABLE":
                ret = "DISTANCE_ENABLE:default:0:是否开启距离检测";
                break;
            case "QUALITY_HALO_MAX":
                ret = "QUALITY_HALO_MAX:default:1500:过曝阈值(K)";
                break;
            case "TVM_TEMP_DIR":
                ret = "TVM_TEMP_DIR:default:0:temp folder";
                break;
            case "TVM_RUN_SUCCESS":
                ret = "TVM_RUN_SUCCESS:default:0:run success";
                break;
            case "GENUINE_ENABLE":
                ret = "GENUINE_ENABLE:default:0:是否开启活体检测";
                break;
            case "LANDMARK_ENABLE":
                ret = "LANDMARK_ENABLE:default:0:是否开启人脸特征点检测";
                break;
            case "LANDMARK_METHOD":
                ret = "LANDMARK_METHOD:default:1:人脸特征点检测的方法";
                break;
            case "TOTAL_VERSION_MAIN":
                ret = "TOTAL_VERSION_MAIN:default:1:主版本号";
                break;
            case "TOTAL_VERSION_MINOR":
                ret = "TOTAL_VERSION_MINOR:default:0:次版本号";
                break;
            case "TOTAL_VERSION_BUILD":
                ret = "TOTAL_VERSION_BUILD:default:190720:编译号";
                break;
            case "BLUR_ENABLE":
                ret = "BLUR_ENABLE:default:0:是否开启清晰度";
                break;
            case "BLUR_ENABLE_BLUR":
                ret = "BLUR_ENABLE_BLUR:default:0:是否开启";
                break;
            case "BLUR_ENABLE_DARK":
                ret = "BLUR_ENABLE_DARK:default:0:是否开启";
                break;
            case "BLUR_ENABLE_LIGHT":
                ret = "BLUR_ENABLE_LIGHT:default:0:是否开启";
                break;
            case "BLUR_MASK_BLUR":
                ret = "BLUR_MASK_BLUR:default:1:抖动";
                break;
            case "BLUR_MASK_DARK":
                ret = "BLUR_MASK_DARK:default:2:太暗";
                break;
            case "BLUR_MASK_LIGHT":
                ret = "BLUR_MASK_LIGHT:default:4:太亮";
                break;
            case "LANDMARK_MOUTH_MAX":
                ret = "LANDMARK_MOUTH_MAX:default:44:张嘴阈值的高位";

                break;
            case "LANDMARK_MOUTH_MIN":
                ret = "LANDMARK_MOUTH_MIN:default:40:张嘴阈值的低位";
                break;
            case "FACE_RECOGNIZE_TF_ENABLE":
                ret = "FACE_RECOGNIZE_TF_ENABLE:default:0:是否人脸识别";
                break;
            case "QUALITY_CLEAR_MIN":
                ret = "QUALITY_CLEAR_MIN:default:12:清晰度阈值:最小";
                break;
            case "QUALITY_CLEAR_MAX":
                ret = "QUALITY_CLEAR_MAX:default:45:清晰度阈值:最大";
                break;
            case "QUALITY_LIGHT_MAX":
                ret = "QUALITY_LIGHT_MAX:default:2200:亮度阈值(K)";
                break;
            case "QUALITY_SIMILARITY_MIN":
                ret = "QUALITY_SIMILARITY_MIN:default:35:相似度阈值";
                break;
            case "DISTANCE_MIN1":
                ret = "DISTANCE_MIN1:default:20:距离的最小值";
                break;
            case "DISTANCE_MAX1":
                ret = "DISTANCE_MAX1:default:75:距离的最大值";
                break;
            case "GENUINE_RED_ENABLE":
                ret = "GENUINE_RED_ENABLE:default:0:是否开启 活体检测red";
                break;
        }
        // Only an exact, case-sensitive key match changes ret, so "tvm_cpu" falls through and is
        // returned as it is.
        return ret;
    }
}
