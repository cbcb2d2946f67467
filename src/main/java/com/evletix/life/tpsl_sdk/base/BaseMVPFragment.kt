/*
 * Fragment version of the presenter wiring, tied to the view lifecycle and not to the fragment's.
 * A presenter is created and attached in onViewCreated and detached in onDestroyView. As in the
 * activity base, one lazily built loading dialog serves showLoading and hideLoading.
 */
package com.evletix.life.tpsl_sdk.base

import android.os.Bundle
import android.view.View
import com.evletix.life.tpsl_sdk.dialog.LoadingDialog

abstract class BaseMVPFragment<V : BaseView, P : BasePresenter<V>> : BaseFragment(), BaseView {

    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    private var loadingDialog: LoadingDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = createPresenter()
        // The cast is unchecked, so a subclass must implement V.
        presenter.attach(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each created view gets a new presenter in onViewCreated, so this one's cancelled job is not reused.
        presenter.detach()
    }

    override fun showLoading(tip: String, cancelable: Boolean, onDismiss: () -> Unit) {
        if (loadingDialog == null) {
            // Throws if the fragment is not attached. Because the dialog is built once, its tip
            // and context come from the first call.
            loadingDialog = LoadingDialog.Builder().setContext(context!!).setTips(tip).build()
        }
        loadingDialog?.apply {
            setCanceledOnTouchOutside(false);
            setCancelable(cancelable);
            // A later call replaces this listener.
            setOnDismissListener {
                onDismiss()
            }
        }?.show()
    }

    override fun hideLoading() {
        try {
            // A dismiss failure is swallowed.
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }
}
