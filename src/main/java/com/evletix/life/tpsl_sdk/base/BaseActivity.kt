/*
 * Base activity that applies a subclass-chosen theme and orientation, then prepares the window
 * before super.onCreate runs. In portrait it hands the window to StatusBarFontHelper, lets content
 * lay out under the status bar and paints that bar with the tpsl background color; any other
 * orientation goes full screen with no title bar. Subclasses change the behavior only through the
 * two open hooks.
 */
package com.evletix.life.tpsl_sdk.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.utils.statusbar.StatusBarFontHelper

abstract class BaseActivity : AppCompatActivity() {

    open fun createTheme(): Int {
        return R.style.AppTheme
    }
    open fun getOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // getOrientation is called twice, so an override should return the same value each time.
        requestedOrientation = getOrientation()
        setTheme(createTheme())
        if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setWindowProperty()
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The theme and window feature are set before super.onCreate because requestWindowFeature
        // fails once content has been added, and a theme should be set before any views are
        // inflated.
        super.onCreate(savedInstanceState)
    }

    private fun setWindowProperty() {
        StatusBarFontHelper.setStatusBarMode(window, true)
        var option = window.decorView.systemUiVisibility
        // OR-ing keeps the flags already set, while adding the two that let the layout extend
        // behind the status bar.
        option = option or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = option
        // A translucent status bar would override statusBarColor, and the color only draws while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.default_background_tpsl)
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
