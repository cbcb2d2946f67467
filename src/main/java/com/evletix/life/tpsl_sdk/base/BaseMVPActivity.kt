/*
 * Activity base that creates a presenter and attaches itself as the view once BaseActivity has set
 * up the window, then detaches it in onDestroy. A single loading dialog, built lazily, backs
 * showLoading and hideLoading.
 */
package com.evletix.life.tpsl_sdk.base

import android.os.Bundle
import com.evletix.life.tpsl_sdk.dialog.LoadingDialog

abstract class BaseMVPActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity(), BaseView {

    lateinit var presenter: P
        protected set

    abstract fun createPresenter(): P

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // The cast is unchecked, so a subclass must itself implement V.
        presenter.attach(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun showLoading(tip: String, cancelable: Boolean, onDismiss: () -> Unit) {
        // The dialog is built only once, so the tip from the first call stays and later tips are
        // ignored.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                .setContext(this)
                .setTips(tip)
                .build()
        }
        loadingDialog?.apply {
            setCanceledOnTouchOutside(false);
            setCancelable(cancelable);
            // Each call replaces the dismiss listener, so only the latest onDismiss runs.
            setOnDismissListener {
                onDismiss()
            }
        }?.show()
    }

    override fun hideLoading() {
        try {
            // Any exception thrown while dismissing is swallowed.
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }
}
