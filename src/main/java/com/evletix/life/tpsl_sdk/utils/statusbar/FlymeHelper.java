/*
 * Switches dark status bar icons through hidden LayoutParams members read by reflection, returning
 * false when they are absent or unreachable.
 */
package com.evletix.life.tpsl_sdk.utils.statusbar;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Flyme: 通过窗口属性的 meizuFlags 设置深色状态栏图标, 非Flyme系统返回false
 */
public class FlymeHelper implements IStatusBarFontHelper {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        if (window == null) return false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets the flag bit for dark icons or clears it for light, leaving every other bit as
            // found; setAttributes then reapplies the changed params.
            meizuFlags.setInt(lp, isFontColorDark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
