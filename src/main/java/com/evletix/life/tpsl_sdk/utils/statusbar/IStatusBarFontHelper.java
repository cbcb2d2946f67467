package com.evletix.life.tpsl_sdk.utils.statusbar;

import android.view.Window;

/**
 * 设置状态栏的文字图标颜色
 */
public interface IStatusBarFontHelper {

    /**
     * @return 是否设置成功
     */
    boolean setStatusBarLightMode(Window window, boolean isFontColorDark);
}
