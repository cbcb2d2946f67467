/*
 * Holds the default integer settings of a face-processing pipeline as paired constants, grouped
 * into numbered sections. Each *_KEY string names a setting and each *_VALUE int gives its
 * default. to_string turns a key into one line made of the key, then ':default:', then the default
 * value, then a description, which gives a readable listing of a setting and its default. Each key
 * text equals the name of its constant without the _KEY suffix. The section numbers match the slot
 * indices used by DlibFaceDetectModelTime, except that section 9 has no settings here.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

/**
 * Declares only static members and holds no instance state.
 */
public class DlibFaceDetectModel {

    /**
     * 转化为字符串
     * @return 名称:default:默认值:描述
     */
    public static String to_string(String key) {
        String ret = String.valueOf(key);
        // A null key throws NullPointerException here, because a String switch does not accept
        // null. The case labels are the *_KEY constants, so every key text must stay unique; two
        // equal keys would not compile.
        switch (key) {
            // 0、版本号
            case TOTAL_VERSION_MAIN_KEY: {
                // Worked example: to_string("TOTAL_VERSION_MAIN") matches here and returns
                // "TOTAL_VERSION_MAIN:default:1:主版本号". Matching uses String.equals, so it is
                // case-sensitive: "total_version_main" reaches default and comes back unchanged.
                ret = TOTAL_VERSION_MAIN_KEY + ":default:" + TOTAL_VERSION_MAIN_VALUE + ":主版本号";
                break;
            }
            case TOTAL_VERSION_MINOR_KEY: {
                ret = TOTAL_VERSION_MINOR_KEY + ":default:" + TOTAL_VERSION_MINOR_VALUE + ":次版本号";
                break;
            }
            case TOTAL_VERSION_BUILD_KEY: {
                ret = TOTAL_VERSION_BUILD_KEY + ":default:" + TOTAL_VERSION_BUILD_VALUE + ":编译号";
                break;
            }

            // 1、清晰度检测 / 抖动
            case BLUR_ENABLE_KEY: {
                ret = BLUR_ENABLE_KEY + ":default:" + BLUR_ENABLE_VALUE + ":是否开启清晰度";
                break;
            }
            case BLUR_MASK_BLUR_KEY: {
                ret = BLUR_MASK_BLUR_KEY + ":default:" + BLUR_MASK_BLUR_VALUE + ":抖动";
                break;
            }
            case BLUR_MASK_DARK_KEY: {
                ret = BLUR_MASK_DARK_KEY + ":default:" + BLUR_MASK_DARK_VALUE + ":太暗";
                break;
            }
            case BLUR_MASK_LIGHT_KEY: {
                ret = BLUR_MASK_LIGHT_KEY + ":default:" + BLUR_MASK_LIGHT_VALUE + ":太亮";
                break;
            }
            case BLUR_ENABLE_BLUR_KEY: {
                ret = BLUR_ENABLE_BLUR_KEY + ":default:" + BLUR_ENABLE_BLUR_VALUE + ":是否开启";
                break;
            }
            case BLUR_ENABLE_DARK_KEY: {
                ret = BLUR_ENABLE_DARK_KEY + ":default:" + BLUR_ENABLE_DARK_VALUE + ":是否开启";
                break;
            }
            case BLUR_ENABLE_LIGHT_KEY: {
                ret = BLUR_ENABLE_LIGHT_KEY + ":default:" + BLUR_ENABLE_LIGHT_VALUE + ":是否开启";
                break;
            }

            // 2、人脸检测
            case OPENCV_HAAR_ENABLE_KEY: {
                // This description itself contains an ASCII colon, so the line splits into five
                // colon-separated fields, not four. The same holds for the LANDMARK_METHOD,
                // LANDMARK_FACE_MOVE_Y, QUALITY_CLEAR and TVM_MODEL_ID lines. A reader of these
                // lines should split at most three times and keep the rest as the description.
                ret = OPENCV_HAAR_ENABLE_KEY + ":default:" + OPENCV_HAAR_ENABLE_VALUE + ":是否开启人脸检测:2-opencv haar; 8-yinbao-haar";
                break;
            }
            case OPENCV_HAAR_SCALE_FACTOR_KEY: {
                // The '(/100)' label marks the stored value as hundredths, so the default 110
                // reads as 1.1.
                ret = OPENCV_HAAR_SCALE_FACTOR_KEY + ":default:" + OPENCV_HAAR_SCALE_FACTOR_VALUE + ":缩放尺度(/100)";
                break;
            }
            case OPENCV_HAAR_MIN_NEIGHBORS_KEY: {
                ret = OPENCV_HAAR_MIN_NEIGHBORS_KEY + ":default:" + OPENCV_HAAR_MIN_NEIGHBORS_VALUE + ":minNeighbors";
                break;
            }
            case OPENCV_HAAR_MIN_SIZE_KEY: {
                ret = OPENCV_HAAR_MIN_SIZE_KEY + ":default:" + OPENCV_HAAR_MIN_SIZE_VALUE + ":最小尺寸";
                break;
            }

            // 3、人脸特征点
            case LANDMARK_ENABLE_KEY: {
                ret = LANDMARK_ENABLE_KEY + ":default:" + LANDMARK_ENABLE_VALUE + ":是否开启人脸特征点检测";
                break;
            }
            case LANDMARK_METHOD_KEY: {
                ret = LANDMARK_METHOD_KEY + ":default:" + LANDMARK_METHOD_VALUE + ":人脸特征点检测的方法:1- VanFace 68点检测; 2-银保 YinbaoFace 68点检测";
                break;
            }
            case LANDMARK_MOUTH_MAX_KEY: {
                ret = LANDMARK_MOUTH_MAX_KEY + ":default:" + LANDMARK_MOUTH_MAX_VALUE + ":张嘴阈值的高位";
                break;
            }
            case LANDMARK_MOUTH_MIN_KEY: {
                ret = LANDMARK_MOUTH_MIN_KEY + ":default:" + LANDMARK_MOUTH_MIN_VALUE + ":张嘴阈值的低位";
                break;
            }
            case LANDMARK_FACE_MOVE_Y_KEY: {
                // 1000 / 7 is 142.857..., and the stored default keeps only the integer part, 142.
                ret = LANDMARK_FACE_MOVE_Y_KEY + ":default:" + LANDMARK_FACE_MOVE_Y_VALUE + ":人脸下移的千分比:1/7 * 1000 = 142";
                break;
            }

            // 4、活体检测
            case GENUINE_ENABLE_KEY: {
                ret = GENUINE_ENABLE_KEY + ":default:" + GENUINE_ENABLE_VALUE + ":是否开启活体检测";
                break;
            }

            // 5、tensforflow: 人脸识别
            case FACE_RECOGNIZE_TF_ENABLE_KEY: {
                ret = FACE_RECOGNIZE_TF_ENABLE_KEY + ":default:" + FACE_RECOGNIZE_TF_ENABLE_VALUE + ":是否人脸识别";
                break;
            }

            // 6、质量控制
            case QUALITY_ENABLE_KEY: {
                ret = QUALITY_ENABLE_KEY + ":default:" + QUALITY_ENABLE_VALUE + ":是否开启质量控制";
                break;
            }
            case QUALITY_CLEAR_MIN_KEY: {
                // The description adds a colon here, so this line has five fields, as the HAAR
                // line does.
                ret = QUALITY_CLEAR_MIN_KEY + ":default:" + QUALITY_CLEAR_MIN_VALUE + ":清晰度阈值:最小";
                break;
            }
            case QUALITY_CLEAR_MAX_KEY: {
                ret = QUALITY_CLEAR_MAX_KEY + ":default:" + QUALITY_CLEAR_MAX_VALUE + ":清晰度阈值:最大";
                break;
            }
            case QUALITY_LIGHT_MAX_KEY: {
                ret = QUALITY_LIGHT_MAX_KEY + ":default:" + QUALITY_LIGHT_MAX_VALUE + ":亮度阈值(K)";
                break;
            }
            case QUALITY_HALO_MAX_KEY: {
                ret = QUALITY_HALO_MAX_KEY + ":default:" + QUALITY_HALO_MAX_VALUE + ":过曝阈值(K)";
                break;
            }
            case QUALITY_SIMILARITY_MIN_KEY: {
                ret = QUALITY_SIMILARITY_MIN_KEY + ":default:" + QUALITY_SIMILARITY_MIN_VALUE + ":相似度阈值";
                break;
            }

            // 7、距离检测
            case DISTANCE_ENABLE_KEY: {
                ret = DISTANCE_ENABLE_KEY + ":default:" + DISTANCE_ENABLE_VALUE + ":是否开启距离检测";
                break;
            }
            case DISTANCE_MIN1_KEY: {
                ret = DISTANCE_MIN1_KEY + ":default:" + DISTANCE_MIN1_VALUE + ":距离的最小值";
                break;
            }
            case DISTANCE_MAX1_KEY: {
                ret = DISTANCE_MAX1_KEY + ":default:" + DISTANCE_MAX1_VALUE + ":距离的最大值";
                break;
            }

            // 8、相似性检测
            case SIMILARITY_ENABLE_KEY: {
                ret = SIMILARITY_ENABLE_KEY + ":default:" + SIMILARITY_ENABLE_VALUE + ":是否开启相似度检测";
                break;
            }
            case SIMILARITY_COUNT_KEY: {
                // This is a count, not an on/off flag, yet to_string prints it in the same form as
                // the flags.
                ret = SIMILARITY_COUNT_KEY + ":default:" + SIMILARITY_COUNT_VALUE + ":总共收集不相似图片的张数";
                break;
            }

            // 10、detect face cnn
            case FACE_CNN_ENABLE_KEY: {
                ret = FACE_CNN_ENABLE_KEY + ":default:" + FACE_CNN_ENABLE_VALUE + ":启用";
                break;
            }

            // 11、tvm
            case TVM_ENABLE_KEY: {
                ret = TVM_ENABLE_KEY + ":default:" + TVM_ENABLE_VALUE + ":是否开启tvm";
                break;
            }
            case TVM_MODEL_ID_KEY: {
                ret = TVM_MODEL_ID_KEY + ":default:" + TVM_MODEL_ID_VALUE + ":tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57";
                break;
            }
            case TVM_CPU_KEY: {
                ret = TVM_CPU_KEY + ":default:" + TVM_CPU_VALUE + ":tvm cpu : 0 - cpu, 1 - gpu";
                break;
            }
            case TVM_TEMP_DIR_KEY: {
                ret = TVM_TEMP_DIR_KEY + ":default:" + TVM_TEMP_DIR_VALUE + ":temp folder";
                break;
            }
            case TVM_RUN_SUCCESS_KEY: {
                ret = TVM_RUN_SUCCESS_KEY + ":default:" + TVM_RUN_SUCCESS_VALUE + ":run success";
                break;
            }

            // 12、活体检测red
            case GENUINE_RED_ENABLE_KEY: {
                ret = GENUINE_RED_ENABLE_KEY + ":default:" + GENUINE_RED_ENABLE_VALUE + ":是否开启 活体检测red";
                break;
            }

            // 13、银保：亮度/清晰度
            case YINBAO_ENABLE_KEY: {
                ret = YINBAO_ENABLE_KEY + ":default:" + YINBAO_ENABLE_VALUE + ":是否开启";
                break;
            }
            case YINBAO_BRIGHT_MIN_KEY: {
                ret = YINBAO_BRIGHT_MIN_KEY + ":default:" + YINBAO_BRIGHT_MIN_VALUE + ":亮度最小值";
                break;
            }
            case YINBAO_QUALITY_MIN_KEY: {
                ret = YINBAO_QUALITY_MIN_KEY + ":default:" + YINBAO_QUALITY_MIN_VALUE + ":清晰度最小值";
                break;
            }

            // An unknown key is returned unchanged, because ret still holds
            // String.valueOf(key).
            default:
                break;
        }
        return ret;
    }

    /**
     * 0、版本号
     */
    // 主版本号
    public static final String TOTAL_VERSION_MAIN_KEY = "TOTAL_VERSION_MAIN";
    public static final int TOTAL_VERSION_MAIN_VALUE = 1;
    // 次版本号
    public static final String TOTAL_VERSION_MINOR_KEY = "TOTAL_VERSION_MINOR";
    public static final int TOTAL_VERSION_MINOR_VALUE = 0;
    // 编译号
    public static final String TOTAL_VERSION_BUILD_KEY = "TOTAL_VERSION_BUILD";
    public static final int TOTAL_VERSION_BUILD_VALUE = 190723;

    /**
     * 1、清晰度检测 / 抖动
     */
    // 是否开启清晰度
    public static final String BLUR_ENABLE_KEY = "BLUR_ENABLE";
    public static final int BLUR_ENABLE_VALUE = 0;
    // 抖动
    public static final String BLUR_MASK_BLUR_KEY = "BLUR_MASK_BLUR";
    /**
     * The three mask values are distinct powers of two (1, 2, 4), so they can be combined with
     * bitwise OR without overlap. For example, 1 | 4 = 5 sets the first and third bits and leaves
     * the second clear.
     */
    public static final int BLUR_MASK_BLUR_VALUE = 1;
    // 太暗
    public static final String BLUR_MASK_DARK_KEY = "BLUR_MASK_DARK";
    public static final int BLUR_MASK_DARK_VALUE = 2;
    // 太亮
    public static final String BLUR_MASK_LIGHT_KEY = "BLUR_MASK_LIGHT";
    public static final int BLUR_MASK_LIGHT_VALUE = 4;
    // 设置参数：是否开启
    public static final String BLUR_ENABLE_BLUR_KEY = "BLUR_ENABLE_BLUR";
    /**
     * All three per-condition switches default to 0, the same as BLUR_ENABLE_VALUE.
     */
    public static final int BLUR_ENABLE_BLUR_VALUE = 0;
    public static final String BLUR_ENABLE_DARK_KEY = "BLUR_ENABLE_DARK";
    public static final int BLUR_ENABLE_DARK_VALUE = 0;
    public static final String BLUR_ENABLE_LIGHT_KEY = "BLUR_ENABLE_LIGHT";
    public static final int BLUR_ENABLE_LIGHT_VALUE = 0;

    /**
     * 2、人脸检测
     */
    // 是否开启人脸检测:2-opencv haar; 8-yinbao-haar
    public static final String OPENCV_HAAR_ENABLE_KEY = "OPENCV_HAAR_ENABLE";
    /**
     * 8 is the second of the two values named in the to_string description, so the default picks
     * it over 2.
     */
    public static final int OPENCV_HAAR_ENABLE_VALUE = 8;
    // 缩放尺度(/100)
    public static final String OPENCV_HAAR_SCALE_FACTOR_KEY = "OPENCV_HAAR_SCALE_FACTOR";
    public static final int OPENCV_HAAR_SCALE_FACTOR_VALUE = 110;
    // minNeighbors
    public static final String OPENCV_HAAR_MIN_NEIGHBORS_KEY = "OPENCV_HAAR_MIN_NEIGHBORS";
    public static final int OPENCV_HAAR_MIN_NEIGHBORS_VALUE = 3;
    // 最小尺寸
    public static final String OPENCV_HAAR_MIN_SIZE_KEY = "OPENCV_HAAR_MIN_SIZE";
    public static final int OPENCV_HAAR_MIN_SIZE_VALUE = 40;

    /**
     * 3、人脸特征点
     */
    // 是否开启人脸特征点检测
    public static final String LANDMARK_ENABLE_KEY = "LANDMARK_ENABLE";
    public static final int LANDMARK_ENABLE_VALUE = 0;
    // 人脸特征点检测的方法:1- VanFace 68点检测; 2-银保 YinbaoFace 68点检测
    public static final String LANDMARK_METHOD_KEY = "LANDMARK_METHOD";
    /**
     * Default 2 is the second method named in the description.
     */
    public static final int LANDMARK_METHOD_VALUE = 2;
    // 张嘴阈值的高位
    public static final String LANDMARK_MOUTH_MAX_KEY = "LANDMARK_MOUTH_MAX";
    /**
     * The defaults keep the low mark (40) below the high mark (44), a band 4 units wide. Changing
     * one without the other can make the band empty or inverted.
     */
    public static final int LANDMARK_MOUTH_MAX_VALUE = 44;
    // 张嘴阈值的低位
    public static final String LANDMARK_MOUTH_MIN_KEY = "LANDMARK_MOUTH_MIN";
    public static final int LANDMARK_MOUTH_MIN_VALUE = 40;
    // 人脸下移的千分比:1/7 * 1000 = 142
    public static final String LANDMARK_FACE_MOVE_Y_KEY = "LANDMARK_FACE_MOVE_Y";
    public static final int LANDMARK_FACE_MOVE_Y_VALUE = 142;

    /**
     * 4、活体检测
     */
    // 是否开启活体检测
    public static final String GENUINE_ENABLE_KEY = "GENUINE_ENABLE";
    /**
     * GENUINE_ENABLE_VALUE and YINBAO_ENABLE_VALUE are the only enable defaults set to 1.
     * OPENCV_HAAR_ENABLE is 8, and every other enable default is 0.
     */
    public static final int GENUINE_ENABLE_VALUE = 1;

    /**
     * 5、tensforflow: 人脸识别
     */
    // 是否人脸识别
    public static final String FACE_RECOGNIZE_TF_ENABLE_KEY = "FACE_RECOGNIZE_TF_ENABLE";
    public static final int FACE_RECOGNIZE_TF_ENABLE_VALUE = 0;

    /**
     * 6、质量控制
     */
    // 是否开启质量控制
    public static final String QUALITY_ENABLE_KEY = "QUALITY_ENABLE";
    public static final int QUALITY_ENABLE_VALUE = 0;
    // 清晰度阈值：最小
    public static final String QUALITY_CLEAR_MIN_KEY = "QUALITY_CLEAR_MIN";
    /**
     * The defaults keep QUALITY_CLEAR_MIN (12) below QUALITY_CLEAR_MAX (45).
     */
    public static final int QUALITY_CLEAR_MIN_VALUE = 12;
    // 清晰度阈值：最大
    public static final String QUALITY_CLEAR_MAX_KEY = "QUALITY_CLEAR_MAX";
    public static final int QUALITY_CLEAR_MAX_VALUE = 45;
    // 亮度阈值(K)
    public static final String QUALITY_LIGHT_MAX_KEY = "QUALITY_LIGHT_MAX";
    public static final int QUALITY_LIGHT_MAX_VALUE = 2200;
    // 过曝阈值(K)
    public static final String QUALITY_HALO_MAX_KEY = "QUALITY_HALO_MAX";
    public static final int QUALITY_HALO_MAX_VALUE = 1500;
    // 相似度阈值
    public static final String QUALITY_SIMILARITY_MIN_KEY = "QUALITY_SIMILARITY_MIN";
    public static final int QUALITY_SIMILARITY_MIN_VALUE = 35;

    /**
     * 7、距离检测
     */
    // 是否开启距离检测
    public static final String DISTANCE_ENABLE_KEY = "DISTANCE_ENABLE";
    public static final int DISTANCE_ENABLE_VALUE = 0;
    // 距离的最小值
    public static final String DISTANCE_MIN1_KEY = "DISTANCE_MIN1";
    /**
     * The default range runs from 20 to 75, keeping DISTANCE_MIN1 below DISTANCE_MAX1.
     */
    public static final int DISTANCE_MIN1_VALUE = 20;
    // 距离的最大值
    public static final String DISTANCE_MAX1_KEY = "DISTANCE_MAX1";
    public static final int DISTANCE_MAX1_VALUE = 75;

    /**
     * 8、相似性检测
     */
    // 是否开启相似度检测
    public static final String SIMILARITY_ENABLE_KEY = "SIMILARITY_ENABLE";
    public static final int SIMILARITY_ENABLE_VALUE = 0;
    // 总共收集不相似图片的张数
    public static final String SIMILARITY_COUNT_KEY = "SIMILARITY_COUNT";
    public static final int SIMILARITY_COUNT_VALUE = 5;

    /**
     * 10、detect face cnn
     */
    // 启用
    public static final String FACE_CNN_ENABLE_KEY = "FACE_CNN_ENABLE";
    /**
     * The sections skip 9; DlibFaceDetectModelTime uses slot 9 for a step that has no setting
     * here.
     */
    public static final int FACE_CNN_ENABLE_VALUE = 0;

    /**
     * 11、tvm
     */
    // 是否开启tvm
    public static final String TVM_ENABLE_KEY = "TVM_ENABLE";
    public static final int TVM_ENABLE_VALUE = 0;
    // tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57
    public static final String TVM_MODEL_ID_KEY = "TVM_MODEL_ID";
    public static final int TVM_MODEL_ID_VALUE = 1;
    // tvm cpu : 0 - cpu, 1 - gpu
    public static final String TVM_CPU_KEY = "TVM_CPU";
    public static final int TVM_CPU_VALUE = 0;
    // temp folder
    public static final String TVM_TEMP_DIR_KEY = "TVM_TEMP_DIR";
    public static final int TVM_TEMP_DIR_VALUE = 0;
    // run success
    public static final String TVM_RUN_SUCCESS_KEY = "TVM_RUN_SUCCESS";
    public static final int TVM_RUN_SUCCESS_VALUE = 0;

    /**
     * 12、活体检测red
     */
    // 是否开启 活体检测red
    public static final String GENUINE_RED_ENABLE_KEY = "GENUINE_RED_ENABLE";
    public static final int GENUINE_RED_ENABLE_VALUE = 0;

    /**
     * 13、银保：亮度/清晰度
     */
    // 是否开启
    public static final String YINBAO_ENABLE_KEY = "YINBAO_ENABLE";
    public static final int YINBAO_ENABLE_VALUE = 1;
    // 亮度最小值
    public static final String YINBAO_BRIGHT_MIN_KEY = "YINBAO_BRIGHT_MIN";
    public static final int YINBAO_BRIGHT_MIN_VALUE = 0;
    // 清晰度最小值
    public static final String YINBAO_QUALITY_MIN_KEY = "YINBAO_QUALITY_MIN";
    /**
     * A new setting needs both a KEY and VALUE pair here and a matching case in to_string. A key
     * without a case is printed as the bare key text, with no default or description.
     */
    public static final int YINBAO_QUALITY_MIN_VALUE = 0;

}
