/*
 * Switches status-bar text between dark and light across vendor ROMs. setStatusBarMode tries the
 * MIUI helper first, then the Flyme helper, and reports which one succeeded; the Android 6.0
 * helper is called in either case. The type it returns is later passed to setLightMode or
 * setDarkMode, which skip the probing and call only that vendor's helper plus the Android 6.0 one.
 */
package com.evletix.life.tpsl_sdk.utils.statusbar;

import android.os.Build;
import android.view.Window;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatusBarFontHelper {

    public static final int OTHER = -1;
    public static final int MIUI = 0x01;
    public static final int FLYME = 0x02;
    public static final int ANDROID_M = 0x03;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }

    /**
     * 设置状态栏高亮 -> 如: 设置成深色文字
     * @return 系统类型
     */
    @SystemType
    public static int setStatusBarMode(Window window, boolean isFontColorDark) {
        // OTHER is kept when neither vendor helper succeeds, even if the Android 6.0 helper then
        // applies the flag.
        int result = OTHER;

        // Below KitKat no helper is tried and OTHER is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MIUIHelper().setStatusBarLightMode(window, isFontColorDark)) {
                result = MIUI;
            } else if (new FlymeHelper().setStatusBarLightMode(window, isFontColorDark)) {
                result = FLYME;
            }

            /* android 6.0 */
            new AndroidMHelper().setStatusBarLightMode(window, isFontColorDark);
        }
        return result;
    }

    /**
     * 设置统一类型相应状态下 -> 模拟白色背景黑色文字
     * * 即状态栏文字内容为深色(黑色文字)
     */
    public static void setLightMode(Window window, @SystemType int systemType) {
        setStatusBarMode(window, systemType, true);
    }

    /**
     * 设置统一类型相应状态下 -> 模拟黑色背景白色文字
     * * 即状态栏文字内容为浅色(白色文字)
     */
    public static void setDarkMode(Window window, @SystemType int systemType) {
        setStatusBarMode(window, systemType, false);
    }

    private static void setStatusBarMode(Window window, @SystemType int systemType, boolean isFontColorDark) {
        // A type of OTHER or ANDROID_M skips both vendor helpers and relies on the Android 6.0
        // helper alone.
        if (systemType == MIUI) {
            new MIUIHelper().setStatusBarLightMode(window, isFontColorDark);
        } else if (systemType == FLYME) {
            new FlymeHelper().setStatusBarLightMode(window, isFontColorDark);
        }

        /* android 6.0 */
        new AndroidMHelper().setStatusBarLightMode(window, isFontColorDark);
    }
}
