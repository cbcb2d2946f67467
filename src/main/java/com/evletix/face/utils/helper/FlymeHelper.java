package com.evletix.face.utils.helper;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * @desc Flyme状态栏字体图标颜色
 */
public class FlymeHelper implements IStatusBarFontHelper {

    /**
     * false when the window is null or the system is not Flyme (no meizuFlags in the layout params).
     */
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, isFontColorDark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
