/*
 * Global feature flags held as shared MyBool constants; the references are final, but each value's
 * public v field can still be changed at run time through the shared instance.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class TPSetting {

    /**
     * Starts false, like most flags here; only SHOW_NETWORK_LOG and IS_HUAWEI start true.
     */
    public static final MyBool IMAGE_SAVER_ENABLED = new MyBool(false);

    //  是否使用心跳包
    public static final MyBool HEART_BEAT_ENABLE = new MyBool(false);
    //  使用镜头死掉检测
    public static final MyBool CAMERA_DEAD_DETECT_ENABLE = new MyBool(false);

    //  显示网络日志
    public static final MyBool SHOW_NETWORK_LOG = new MyBool(true);

    public static final MyBool NFC_ENABLED = new MyBool(false);

    //  判断是否为华为手机
    public static final MyBool IS_HUAWEI = new MyBool(true);

    public static final MyBool HTTP_LOCAL_NET = new MyBool(false);

    //  设置日志为远程日志
    public static final MyBool REMOTE_LOG_ENABLE = new MyBool(false);

    //  是否检查人脸质量
    public static final MyBool CHECK_QUALITY = new MyBool(false);

}
