/*
 * Makes status bar text and icons dark on API 23 and above by setting the decor view's
 * light-status-bar flag. It returns false, and changes nothing, when the window is null or the API
 * is lower.
 */
package com.evletix.face.utils.helper;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * @desc Android 6.0及以上状态栏Help帮助类
 */
public class AndroidMHelper implements IStatusBarFontHelper {

    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        boolean result = false;
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFontColorDark) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Clearing sets every system UI visibility flag to zero, not only the
                // light-status-bar flag.
                window.getDecorView().setSystemUiVisibility(0);
            }
            result = true;
        }
        return result;
    }

}
