/*
 * Defines the action identifiers passed to the native detector as action_id and names them for
 * logs. The four gesture and infrared codes are single bits, while the similarity codes are 0x7FFF
 * and 0x8000. to_string matches only exact values, so any other number, such as 0x4|0x8, comes
 * back as its decimal string "12".
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

// 动作列表
public class DlibFaceDetectScanActionID {
    // 摇头
    public final static int ACTION_ID_YAW = 0x4;

    // 点头
    public final static int ACTION_ID_PITCH = 0x8;

    // 张嘴
    public final static int ACTION_ID_MOUTH = 0x10;

    // 红外活体识别
    public final static int ACTION_ID_LIVE_RED = 0x20;

    // 重置相似性检测内部变量
    public final static int ACTION_ID_SIMILARITY_RESET = 0x7FFF;
    public final static int ACTION_ID_SIMILARITY = 0x8000;  // 相似性检测

    static public String to_string(int id)
    {
        String ret = String.valueOf(id);
        switch (id)
        {
            case ACTION_ID_YAW:
                ret = "ACTION_ID_YAW:摇头";
                break;
            case ACTION_ID_PITCH:
                ret = "ACTION_ID_PITCH:点头";
                break;
            case ACTION_ID_MOUTH:
                ret = "ACTION_ID_MOUTH:张嘴";
                break;
            case ACTION_ID_LIVE_RED:
                ret = "ACTION_ID_LIVE_RED:红外活体识别";
                break;
            case ACTION_ID_SIMILARITY_RESET:
                ret = "ACTION_ID_SIMILARITY_RESET:重置相似性检测内部变量";
                break;
            case ACTION_ID_SIMILARITY:
                ret = "ACTION_ID_SIMILARITY:相似性检测";
                break;
        }
        return ret;
    }
}
