/*
 * Handles the next-page click during electronic signing by setting a sign-failure reason on the
 * activity's signature view and then opening its skip dialog.
 */
package com.evletix.life.tpsl_sdk.record

import android.view.View
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.record.ui.ElectronicSignView

/**
 * Description:电子签名操作中，下一页点击监听
 */
class ElectronicNextStepClickListener(private val runnable: ElectronicNextStepRunnable) :
    View.OnClickListener {
    override fun onClick(it: View) {
        // Both calls are skipped when the signature view is null; the reason is set before the
        // dialog opens.
        runnable.activity.electronicSignView?.setFailReason(
            runnable.activity.resources.getString(R.string.sign_fail_tpsl)
        )
        //跳过弹框
        runnable.activity.electronicSignView?.showSkipDialog()
    }
}
