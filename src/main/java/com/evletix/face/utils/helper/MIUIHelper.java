package com.evletix.face.utils.helper;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @desc MIUI状态栏字体图标颜色
 */
public class MIUIHelper implements IStatusBarFontHelper {

    /**
     * false when the window is null or the system is not MIUI (no MiuiWindowManager).
     */
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, isFontColorDark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
