/*
 * Turns dark status-bar icons on or off on Android 6.0 and later through the decor view's system
 * UI flags, and returns false when the window is null or the platform is older.
 */
package com.evletix.life.tpsl_sdk.utils.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class AndroidMHelper implements IStatusBarFontHelper {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else if (isFontColorDark) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Setting the flags to 0 clears the light-status-bar flag and also every other system
            // UI visibility flag on the decor view.
            window.getDecorView().setSystemUiVisibility(0);
        }
        return true;
    }
}
