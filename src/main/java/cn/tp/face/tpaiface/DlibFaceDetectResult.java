/*
 * Defines integer status codes in three groups and maps each to a short Chinese message for
 * display: face-detection results (-1, 0, 100 to 400), similarity-check results (801 to 807) and
 * quality-evaluation results (899 to 903). get_message is the only logic. It is a switch from code
 * to text, and any value not listed falls back to its decimal digits.
 */
package cn.tp.face.tpaiface;

public class DlibFaceDetectResult {

    /**
     * The detection codes group by hundreds: 100 is no face, the 200s are distance, the 300s are
     * lighting or focus, and 400 is a non-genuine face.
     */
    public static final int DFR_UNKNOWN = -1;
    public static final int DFR_SUCCESS = 0;

    public static final int DFR_NO_FACE = 100;

    public static final int DFR_DISTANCE_TOO_FAR = 200;
    public static final int DFR_DISTANCE_TOO_NEAR = 201;

    public static final int DFR_QUALITY_DARK = 300;
    public static final int DFR_QUALITY_HALO = 301;
    public static final int DFR_QUALITY_BLUR = 302;

    public static final int DFR_NOT_GENUINE = 400;

    /**
     * SCR_UNKNOWN is 801, not a negative value like DFR_UNKNOWN.
     */
    public static final int SCR_UNKNOWN = 801;
    public static final int SCR_NOT_ENABLED = 802;
    public static final int SCR_SIMILAR = 803;
    public static final int SCR_NOT_SIMILAR = 804;
    public static final int SCR_RESET_OK = 805;
    public static final int SCR_IMAGE_ID_ERROR = 806;
    public static final int SCR_NO_FACE = 807;

    public static final int QE_UNKNOWN = 899;
    public static final int QE_CLEAR = 900;
    public static final int QE_BLUR = 901;
    public static final int QE_DARK = 902;
    public static final int QE_HALO = 903;

    /**
     * Never returns null. DFR_NO_FACE and SCR_NO_FACE return the same text, as do DFR_UNKNOWN and
     * SCR_UNKNOWN, so the message alone cannot tell which group a code came from.
     */
    public static String get_message(int errcode) {
        String retv;

        switch (errcode) {
            case DFR_UNKNOWN:
                retv = "未知状态";
                break;

            case DFR_SUCCESS:
                // Success still returns a positioning prompt rather than a confirmation, so
                // showing code 0 gives the user guidance.
                retv = "请正对屏幕";
                break;

            case DFR_NO_FACE:
                retv = "没有人脸";
                break;

            case DFR_DISTANCE_TOO_FAR:
                retv = "请靠前";
                break;

            case DFR_DISTANCE_TOO_NEAR:
                retv = "请后移";
                break;

            case DFR_QUALITY_DARK:
                retv = "光线太暗";
                break;

            case DFR_QUALITY_HALO:
                retv = "光线太亮";
                break;

            case DFR_QUALITY_BLUR:
                retv = "请对焦";
                break;

            case DFR_NOT_GENUINE:
                retv = "请勿使用照片";
                break;

            case SCR_UNKNOWN:
                retv = "未知状态";
                break;

            case SCR_NOT_ENABLED:
                retv = "相似性检测未启用";
                break;

            case SCR_SIMILAR:
                retv = "存在相似图片";
                break;

            case SCR_NOT_SIMILAR:
                retv = "不存在相似图片";
                break;

            case SCR_RESET_OK:
                retv = "内部变量已重置";
                break;

            case SCR_IMAGE_ID_ERROR:
                // The text says ids of 0x8000 (32768) or more are invalid; this method only
                // reports that, it does not check ids.
                retv = "图片id不正确(>=0x8000)";
                break;

            case SCR_NO_FACE:
                retv = "没有人脸";
                break;

            case QE_UNKNOWN:
                retv = "error";
                break;

            case QE_CLEAR:
                retv = "清晰";
                break;

            case QE_BLUR:
                retv = "模糊";
                break;

            case QE_DARK:
                retv = "太暗";
                break;

            case QE_HALO:
                retv = "曝光";
                break;

            default:
                // A code with no case returns its decimal text, for example 500 gives "500" and -2
                // gives "-2".
                retv = String.valueOf(errcode);
                break;
        }

        return retv;
    }

}
