/*
 * Defines integer codes for three kinds of result (face-detection outcomes, image-quality grades
 * and similarity-check states) and turns any of them into a short Chinese message through
 * get_message. The groups use separate numeric ranges, so one switch can tell them apart.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

/**
 * Holds only static constants and one static method and keeps no state, so no instance is needed.
 */
public class DlibFaceDetectResult {
    ////////////////////////////////////////////////////////////////////////////////
    public static final int DFR_UNKNOWN              = -1; //未知

    public static final int DFR_SUCCESS              = 0;  //正常
    //-------------------------------------------------------------
    public static final int DFR_NO_FACE              = 100;  //无人脸

    public static final int DFR_DISTANCE_TOO_FAR     = 200;  //请拉近
    public static final int DFR_DISTANCE_TOO_NEAR    = 201;  //请后移

    public static final int DFR_QUALITY_DARK         = 300;  //太暗
    public static final int DFR_QUALITY_HALO         = 301;  //泛白光
    public static final int DFR_QUALITY_BLUR         = 302;  //模糊

    public static final int DFR_NOT_GENUINE          = 400;  //请勿使用照片
    ///////////////////////////////////////////////
    public static final int QE_UNKNOWN               = 899;  //未知
    public static final int QE_CLEAR                 = 900;  //清晰
    public static final int QE_BLUR                  = 901;  //模糊
    public static final int QE_DARK                  = 902;  //太暗
    public static final int QE_HALO                  = 903;  //光晕
    //-------------------------------------------------------------
    public static final int SCR_UNKNOWN              = 801;  //未知
    public static final int SCR_NOT_ENABLED          = 802;  //相似度检测未启用
    public static final int SCR_SIMILAR              = 803;  //存在相似图片
    public static final int SCR_NOT_SIMILAR          = 804;  //不存在相似图片
    public static final int SCR_RESET_OK             = 805;  //内部变量已重置
    /**
     * The 0x8000 limit in this code's message equals the value of ACTION_ID_SIMILARITY in
     * DlibFaceDetectScanActionID.
     */
    public static final int SCR_IMAGE_ID_ERROR       = 806;  //图片id不正确(>=0x8000)
    public static final int SCR_NO_FACE              = 807;  //无人脸

    ////////////////////////////////////////////////////////////////////////////////
    //the function of get_message
    ////////////////////////////////////////////////////////////////////////////////
    public static String get_message(int code) {
        // Starts from the decimal text of the code, so an unlisted value passes through the switch
        // unchanged. For example, get_message(500) returns "500".
        String ret = String.valueOf(code);
        switch (code) {
            case DFR_UNKNOWN:           ret = "未知状态";    break;

            // A success code maps to a prompt asking the user to face the screen, not to a word
            // meaning success.
            case DFR_SUCCESS:           ret = "请正对屏幕";  break;
            //-------------------------------------------------------------
            case DFR_NO_FACE:           ret = "没有人脸";    break;

            case DFR_DISTANCE_TOO_FAR:  ret = "请靠前";      break;
            case DFR_DISTANCE_TOO_NEAR: ret = "请后移";      break;

            case DFR_QUALITY_DARK:      ret = "光线太暗";    break;
            case DFR_QUALITY_HALO:      ret = "光线太亮";    break;
            case DFR_QUALITY_BLUR:      ret = "请对焦";      break;

            case DFR_NOT_GENUINE:       ret = "请勿使用照片"; break;
            //-------------------------------------------------------------
            case QE_UNKNOWN:            ret = "error";       break;
            case QE_CLEAR:              ret = "清晰";         break;
            case QE_BLUR:               ret = "模糊";         break;
            case QE_DARK:               ret = "太暗";         break;
            case QE_HALO:               ret = "曝光";         break;
            //-------------------------------------------------------------
            case SCR_UNKNOWN:           ret = "未知状态";                  break;
            case SCR_NOT_ENABLED:       ret = "相似性检测未启用";            break;
            case SCR_SIMILAR:           ret = "存在相似图片";                break;
            case SCR_NOT_SIMILAR:       ret = "不存在相似图片";              break;
            case SCR_RESET_OK:          ret = "内部变量已重置";              break;
            case SCR_IMAGE_ID_ERROR:    ret = "图片id不正确(>=0x8000)";     break;
            case SCR_NO_FACE:           ret = "没有人脸";                  break;
            //-------------------------------------------------------------
        }
        return ret;
    }
}
