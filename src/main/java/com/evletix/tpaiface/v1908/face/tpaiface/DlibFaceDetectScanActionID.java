/*
 * Lists integer action identifiers for a face-scan flow and turns an identifier into a readable
 * label through to_string. The identifiers cover head and mouth movements, an infrared liveness
 * check, a similarity check with its reset, and a block of dual-recording detection steps.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class DlibFaceDetectScanActionID {
    /**
     * Each of the four movement and liveness IDs is a different single bit (0x04, 0x08, 0x10,
     * 0x20), so none of their binary values overlap.
     */
    public static final int ACTION_ID_YAW                   = 0x0004; //shaking head
    public static final int ACTION_ID_PITCH                 = 0x0008; //点头
    public static final int ACTION_ID_MOUTH                 = 0x0010; //张嘴
    public static final int ACTION_ID_LIVE_RED              = 0x0020; //红外活体识别

    /**
     * 0x8000 is bit 15 alone. The reset value 0x7fff has all fifteen lower bits set and is the
     * largest value below it.
     */
    public static final int ACTION_ID_SIMILARITY            = 0x8000; //相似性检测
    public static final int ACTION_ID_SIMILARITY_RESET      = 0x7fff; //重置相似性检测内部变量

    /**
     * Dual-recording IDs run from 0x3f to 0x4f. The detection steps form triples at 0x40-0x42,
     * 0x43-0x45 and 0x46-0x48, each made of a plain check, the blur check inside it, and the check
     * plus blur.
     */
    public static final int ACTION_DR_BEGIN                 = 0x003f; //双录：开始
    public static final int ACTION_DR_FACE                  = 0x0040; //双录：人脸检测
    public static final int ACTION_DR_FACE_BLUR             = 0x0041; //双录：人脸检测内的 模糊检测
    public static final int ACTION_DR_FACE_WITH_BLUR        = 0x0042; //双录：人脸检测 + 模糊检测
    public static final int ACTION_DR_IDCARD                = 0x0043; //双录：身份证检测
    public static final int ACTION_DR_IDCARD_BLUR           = 0x0044; //双录：身份证检测内的 模糊检测
    public static final int ACTION_DR_IDCARD_WITH_BLUR      = 0x0045; //双录：身份证检测 + 模糊检测
    public static final int ACTION_DR_CAPTION               = 0x0046; //双录：文本标题检测
    public static final int ACTION_DR_CAPTION_BLUR          = 0x0047; //双录：文本标题检测内的 模糊检测
    public static final int ACTION_DR_CAPTION_WITH_BLUR     = 0x0048; //双录：文本标题检测 + 模糊检测
    /**
     * 0x4B sits between the last triple and the end marker. No constant here has the value 0x49,
     * 0x4A or 0x4C to 0x4E, so to_string prints those as plain numbers.
     */
    public static final int ACTION_DR_IDCARD_LICENSE        = 0x004B; //双录：执业证检测(测试)
    public static final int ACTION_DR_END                   = 0x004f; //双录：结束

    ////////////////////////////////////////////////////////////////////////////////
    //the function of to_string
    ////////////////////////////////////////////////////////////////////////////////
    public static String to_string(int action_id) {
        // Defaults to the decimal text, so any ID without a case comes back as its number; for
        // example, to_string(0x49) returns "73". Matching is by exact value, so a bit combination
        // such as 0x0004 | 0x0008 = 12 also prints as "12".
        String ret = String.valueOf(action_id);
        switch (action_id) {
            case ACTION_ID_YAW:                 ret = "ACTION_ID_YAW:摇头";                          break;
            case ACTION_ID_PITCH:               ret = "ACTION_ID_PITCH:点头";                        break;
            case ACTION_ID_MOUTH:               ret = "ACTION_ID_MOUTH:张嘴";                        break;
            case ACTION_ID_LIVE_RED:            ret = "ACTION_ID_LIVE_RED:红外活体识别";              break;

            case ACTION_ID_SIMILARITY:          ret = "ACTION_ID_SIMILARITY:相似性检测";             break;
            case ACTION_ID_SIMILARITY_RESET:    ret = "ACTION_ID_SIMILARITY_RESET:重置相似性检测内部变量"; break;
            //-------------------------------------------------------------
            case ACTION_DR_BEGIN:               ret = "ACTION_DR_BEGIN:双录：开始" ;                    break;

            case ACTION_DR_FACE:                ret = "ACTION_DR_FACE:双录：人脸检测";                   break;
            case ACTION_DR_FACE_BLUR:           ret = "ACTION_DR_FACE_BLUR:双录：人脸检测内的 模糊检测";    break;
            case ACTION_DR_FACE_WITH_BLUR:      ret = "ACTION_DR_FACE_WITH_BLUR:双录：人脸检测 + 模糊检测"; break;

            case ACTION_DR_IDCARD:              ret = "ACTION_DR_IDCARD:双录：身份证检测";                       break;
            case ACTION_DR_IDCARD_BLUR:         ret = "ACTION_DR_IDCARD_BLUR:双录：身份证检测内的 模糊检测";       break;
            case ACTION_DR_IDCARD_WITH_BLUR:    ret = "ACTION_DR_IDCARD_WITH_BLUR:双录：身份证检测 + 模糊检测";  break;

            case ACTION_DR_CAPTION:             ret = "ACTION_DR_CAPTION:双录：文本标题检测";                    break;
            case ACTION_DR_CAPTION_BLUR:        ret = "ACTION_DR_CAPTION_BLUR:双录：文本标题检测内的 模糊检测";     break;
            case ACTION_DR_CAPTION_WITH_BLUR:   ret = "ACTION_DR_CAPTION_WITH_BLUR:双录：文本标题检测 + 模糊检测"; break;

            case ACTION_DR_IDCARD_LICENSE:      ret = "ACTION_DR_IDCARD_LICENSE:双录：执业证检测(测试)";       break;

            case ACTION_DR_END:                 ret = "ACTION_DR_END:双录：结束";                                break;
            //-------------------------------------------------------------
        }
        return ret;
    }
}
