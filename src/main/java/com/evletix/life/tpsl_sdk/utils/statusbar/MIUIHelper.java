/*
 * Toggles dark status bar text through a hidden LayoutParams constant and a window method found by
 * reflection; any lookup or call failure returns false.
 */
package com.evletix.life.tpsl_sdk.utils.statusbar;

import android.view.Window;

import java.lang.reflect.Method;

/**
 * MIUI: 通过窗口的 extra flag 设置深色状态栏文字, 非MIUI系统返回false
 */
public class MIUIHelper implements IStatusBarFontHelper {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        if (window == null) return false;
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkFlag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // Passes the flag as the second argument every time and either the flag or zero as the
            // first, depending on the wanted colour.
            setExtraFlags.invoke(window, isFontColorDark ? darkFlag : 0, darkFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
