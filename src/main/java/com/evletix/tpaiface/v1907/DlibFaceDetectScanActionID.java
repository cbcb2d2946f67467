/*
 * Defines scan action ids and turns them into labels. The first four ids are distinct single bits
 * (4, 8, 16, 32), while the two similarity ids sit at 32767 and 32768. to_string matches exact
 * values only, so a sum such as 4+8=12 comes back as "12".
 */
package com.evletix.tpaiface.v1907;

public class DlibFaceDetectScanActionID{
public static final int ACTION_ID_YAW = 4;
public static final int ACTION_ID_PITCH = 8;
public static final int ACTION_ID_MOUTH = 16;
public static final int ACTION_ID_LIVE_RED = 32;
public static final int ACTION_ID_SIMILARITY_RESET = 32767;
public static final int ACTION_ID_SIMILARITY = 32768;
/**
 * Starts from the decimal string, so any id without a case is returned as its number.
 */
public static String to_string(int value){
    String ret=String.valueOf(value);
    switch(value){
            case ACTION_ID_YAW:
                ret="ACTION_ID_YAW:摇头";
                break;
            case ACTION_ID_PITCH:
                ret="ACTION_ID_PITCH:点头";
                break;
            case ACTION_ID_MOUTH:
                ret="ACTION_ID_MOUTH:张嘴";
                break;
            case ACTION_ID_LIVE_RED:
                ret="ACTION_ID_LIVE_RED:红外活体识别";
                break;
            case ACTION_ID_SIMILARITY_RESET:
                ret="ACTION_ID_SIMILARITY_RESET:重置相似性检测内部变量";
                break;
            case ACTION_ID_SIMILARITY:
                ret="ACTION_ID_SIMILARITY:相似性检测";
                break;
    }
    return ret;
}
}
