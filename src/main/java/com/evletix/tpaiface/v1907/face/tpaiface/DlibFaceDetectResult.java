/*
 * Maps every numeric status code the detector reports to a short Chinese message for display or
 * logging. One switch covers three families of codes: detection results (DFR_, -1 and 100 to 400),
 * quality evaluation (QE_, 899 to 903) and repeated-liveness similarity checks (SCR_, 801 to 807).
 * get_message falls back to the number itself for anything not listed.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

// DLIB人脸活体识别返回值
public class DlibFaceDetectResult {
    // 成功
    public final static  int DFR_SUCCESS = 0;
    //  未知
    public final static  int DFR_UNKNOWN = -1;
    // 未发现人脸
    public final static  int DFR_NO_FACE = 100;
    // 人脸太远
    public final static  int DFR_DISTANCE_TOO_FAR = 200;
    // 人脸太近
    public final static  int DFR_DISTANCE_TOO_NEAR = 201;
    // 光线太暗
    public final static  int DFR_QUALITY_DARK = 300;
    // 光线太亮
    public final static  int DFR_QUALITY_HALO = 301;
    // 模糊过大
    public final static  int DFR_QUALITY_BLUR = 302;
    // 非真人
    public final static  int DFR_NOT_GENUINE = 400;

    // 质量评估
    // 质量评估-状态未知
    public final static int QE_UNKNOWN = 899;
    /**
     * These QE codes have no notes of their own; their meaning shows only in the text get_message
     * returns for them: clear, blurry, too dark and overexposed.
     */
    public final static int QE_CLEAR = 900;
    public final static int QE_BLUR = 901;
    public final static int QE_DARK = 902;
    public final static int QE_HALO = 903;

    // 重复活体检测
    // 重复活体检测-状态未知
    public final static  int SCR_UNKNOWN = 801;
    // 重复活体检测未启用
    public final static  int SCR_NOT_ENABLED = 802;
    // 存在相似图片
    public final static  int SCR_SIMILAR = 803;
    // 不存在相似图片
    public final static  int SCR_NOT_SIMILAR = 804;
    // 重置内部变量
    public final static  int SCR_RESET_OK = 805;
    // 图片id不正确
    public final static  int SCR_IMAGE_ID_ERROR = 806;
    // 没有人脸
    public final static  int SCR_NO_FACE = 807;

    /**
     * All three families share one switch, so every constant must keep a distinct value; giving a
     * new code a value that is already used makes the switch fail to compile.
     */
    public static String get_message(int id)
    {
        // This is the default for codes the switch does not list, so get_message(42) returns "42"
        // rather than null.
        String ret = String.valueOf(id);
        switch (id)
        {
            // 检测结果
            case DFR_SUCCESS:
                // The success code maps to a prompt to face the screen, not to a success message.
                ret = "请正对屏幕";
                break;
            case DFR_NO_FACE:
                ret = "没有人脸";
                break;
            case DFR_DISTANCE_TOO_FAR:
                ret = "请靠前";
                break;
            case DFR_DISTANCE_TOO_NEAR:
                ret = "请后移";
                break;
            case DFR_QUALITY_DARK:
                ret = "光线太暗";
                break;
            case DFR_QUALITY_HALO:
                ret = "光线太亮";
                break;
            case DFR_QUALITY_BLUR:
                ret = "请对焦";
                break;
            case DFR_NOT_GENUINE:
                ret = "请勿使用照片";
                break;
            case DFR_UNKNOWN:
                ret = "未知状态";
                break;

            // 重复活体检测结果
            case SCR_UNKNOWN:
                // SCR_UNKNOWN and SCR_NO_FACE return the same text as DFR_UNKNOWN and DFR_NO_FACE,
                // so the message alone does not show which family a code came from.
                ret = "未知状态";
                break;
            case SCR_NOT_ENABLED:
                ret = "相似性检测未启用";
                break;
            case SCR_SIMILAR:
                ret = "存在相似图片";
                break;
            case SCR_NOT_SIMILAR:
                ret = "不存在相似图片";
                break;
            case SCR_RESET_OK:
                ret = "内部变量已重置";
                break;
            case SCR_IMAGE_ID_ERROR:
                ret = "图片id不正确(>=0x8000)";
                break;
            case SCR_NO_FACE:
                ret = "没有人脸";
                break;

            case QE_UNKNOWN:
                ret = "error";
                break;
            case QE_DARK:
                ret = "太暗";
                break;
            case QE_CLEAR:
                ret = "清晰";
                break;
            case QE_BLUR:
                ret = "模糊";
                break;
            case QE_HALO:
                ret = "曝光";
                break;
        }
        return ret;
    }
}
