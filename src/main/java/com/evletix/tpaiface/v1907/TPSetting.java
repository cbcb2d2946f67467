/*
 * Holds process-wide feature switches as static final MyBool objects, so the references never
 * change and every class that reads one shares the same object. Two switches start true and the
 * other seven start false.
 */
package com.evletix.tpaiface.v1907;

import com.evletix.tpaiface.v1907.face.tpaiface.MyBool;

public class TPSetting {
    public static final MyBool IMAGE_SAVER_ENABLED = new MyBool(false);
    public static final MyBool HEART_BEAT_ENABLE = new MyBool(false);
    public static final MyBool CAMERA_DEAD_DETECT_ENABLE = new MyBool(false);
    public static final MyBool SHOW_NETWORK_LOG = new MyBool(true);

    public static final MyBool NFC_ENABLED = new MyBool(false);

    public static final MyBool IS_HUAWEI = new MyBool(true);
    public static final MyBool HTTP_LOCAL_NET = new MyBool(false);
    public static final MyBool REMOTE_LOG_ENABLE = new MyBool(false);
    public static final MyBool CHECK_QUALITY = new MyBool(false);
}
