/*
 * Base activity that locks the screen to portrait, asks for storage, camera and internet
 * permissions on creation, and closes itself if any of them is still denied after a permission
 * result arrives. onCreate builds the presenter through the subclass's createPresenter and
 * attaches this activity as its view, so presenter is set only once the base onCreate has run.
 * uiFlags lays content out under the status bar and colors it through the two overridable hooks.
 * One loading dialog is created on first use, reused, and dismissed on destroy.
 */
package com.evletix.face.base

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.evletix.face.R
import com.evletix.face.dialog.LoadingDialog
import com.evletix.face.utils.ifNull
import com.evletix.face.utils.StatusBarFontHelper

/**
 * MVP 模型 View | > Presenter
 * Description:    Activity基类
 */
abstract class BaseActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity(), BaseView {

    /** 等待加载对话框 */
    var loadingDialog: LoadingDialog? = null
    /** P */
    protected lateinit var presenter: P

    /** 权限列表 */
    private val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET)

    /**
     * 创建时调用
     */
    @RequiresApi(Build.VERSION_CODES.M)
    protected override fun onCreate(savedInstanceState: Bundle?) {
        // 设置竖屏 SCREEN_ORIENTATION_UNSPECIFIED为不限制方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        super.onCreate(savedInstanceState)
        // The request runs on every creation while any listed permission is missing; the result
        // handler ignores request code 101 and re-checks every permission instead.
        if (!hasPermissions()) {
            requestPermissions(PERMISSIONS, 101)
        }

        presenter = createPresenter()
        presenter.attach(this as V)
    }

    /**
     * 判断是否拥有权限 小于Android6.0默认不弹窗
     */
    private fun hasPermissions(): Boolean {
        // Below API 23 permissions are granted at install time, so the loop is skipped and true is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 权限请求返回结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A single denied permission, from any request, ends the activity.
        if (!hasPermissions()) {
            finish()
        }
    }

    /**
     * 创建Presenter
     */
    abstract fun createPresenter() : P

    /**
     * 设置沉浸式状态栏
     */
    open fun uiFlags() {
        StatusBarFontHelper.setStatusBarMode(window, statusBarFontMode())
        val decorView = window.decorView
        var option = decorView.systemUiVisibility
        // The layout flags are OR-ed into the existing visibility bits so flags set earlier stay
        // in place.
        option = option or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        // Translucent status must be cleared for the statusBarColor set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor()
    }

    /**
     * 状态栏颜色
     */
    open fun statusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.default_content)
    }

    /**
     * 获取状态栏字体颜色
     *
     * @return true 黑色
     */
    open fun statusBarFontMode(): Boolean {
        return true
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity's window goes away.
        hideLoading()
        super.onDestroy()
    }

    /**
     * 显示加载中
     */
    override fun showLoading(tip: String, cancelable: Boolean, onDismiss : () -> Unit) {
        loadingDialog ifNull {
            loadingDialog = LoadingDialog(this)
        }

        // The tip is set on the reused dialog on each call, so the latest text shows.
        loadingDialog?.apply {
            setLoadingTip(tip)
        }?.show()
    }


    /**
     * 隐藏加载中
     */
    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

}
