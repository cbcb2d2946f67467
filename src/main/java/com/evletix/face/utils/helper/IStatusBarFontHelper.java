package com.evletix.face.utils.helper;

import android.view.Window;

/**
 * @desc 设置状态栏的文字图标颜色接口
 */
public interface IStatusBarFontHelper {

    /**
     * 设置状态栏字体图标颜色
     *
     * @param window 状态栏所在的Window
     * @param isFontColorDark 是否把状态栏字体以及图标颜色设置为深色
     * @return 是否设置成功
     */
    boolean setStatusBarLightMode(Window window, boolean isFontColorDark);
}
