/*
 * Switches status bar text and icons between dark and light across vendor systems.
 * setStatusBarMode probes MIUI, then Flyme, and returns the type that worked; that type can be
 * passed later to setLightMode or setDarkMode to repeat the same vendor call without probing
 * again.
 */
package com.evletix.face.utils;

import android.os.Build;
import android.view.Window;

import com.evletix.face.utils.helper.AndroidMHelper;
import com.evletix.face.utils.helper.FlymeHelper;
import com.evletix.face.utils.helper.MIUIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatusBarFontHelper {

    public static final int OTHER = -1;
    public static final int MIUI = 1;
    public static final int FLYME = 2;
    public static final int ANDROID_M = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {}

    /**
     * 设置状态栏字体图标颜色
     *
     * @param window   需要设置的窗口
     * @param lightMode 是否把状态栏字体及图标颜色设置为深色
     * @return int 生效的系统类型：MIUI、FLYME 或 OTHER
     */
    public static int setStatusBarMode(Window window, boolean lightMode) {
        int result = OTHER;
        // Below KitKat nothing is tried and OTHER is returned. Flyme is tried only when MIUI
        // reports failure, while the Android M helper runs in every case, so ANDROID_M is never
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MIUIHelper().setStatusBarLightMode(window, lightMode)) {
                result = MIUI;
            }else if (new FlymeHelper().setStatusBarLightMode(window, lightMode)) {
                result = FLYME;
            }
            new AndroidMHelper().setStatusBarLightMode(window, lightMode);
        }
        return result;
    }

    public static void setLightMode(Window window,int type){
        setStatusBarMode(window, type, true);
    }

    public static void setDarkMode(Window window, int type){
        setStatusBarMode(window, type, false);
    }

    private static void setStatusBarMode(Window window, int type, boolean lightMode){
        // An unknown type skips both vendor helpers but still applies the Android M helper.
        if (type == MIUI){
            new MIUIHelper().setStatusBarLightMode(window,lightMode);
        }else if (type == FLYME){
            new FlymeHelper().setStatusBarLightMode(window,lightMode);
        }
        new AndroidMHelper().setStatusBarLightMode(window,lightMode);
    }
}
