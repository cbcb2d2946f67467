/*
 * Shows a pre-recording check screen that tests battery, free storage and network, one per second
 * in that fixed order. Each check is marked with a pass or fail icon, and the combined result is
 * then reported through the callback given to the constructor. Both constructors store the
 * callback and then call init, which inflates the layout and starts two runnables on one
 * main-thread Handler: a dot animation and the check sequence. The checks therefore begin when the
 * view is constructed. When the last check ends, every pending message on the handler is removed,
 * which also stops the dot animation.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.utils.SystemUtils

class PreRecordHintView : RelativeLayout {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var dotCount = 1
    /**
     * Combined result. It starts true and is only ever set to false, so one failed check fails the
     * whole run.
     */
    private var checkSucc = true
    /**
     * Which check runs on the next tick: 0 is battery, 1 is storage and 2 is network. Reaching 3
     * ends the sequence.
     */
    private var checkIdx = 0
    private var onCheckFinishListener: (Boolean) -> Unit

    constructor(context: Context, listener: (Boolean) -> Unit) : super(context) {
        onCheckFinishListener = listener
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet, listener: (Boolean) -> Unit) : super(context, attributeSet) {
        onCheckFinishListener = listener
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_prerecord_hint_tpsl, this, true)
        showCheckingTestAnim()
        startPerformanceCheck()
    }

    private fun showCheckingTestAnim() {
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                // Every 300 ms the label gets one, two, then three dots. When dotCount reaches 4
                // it wraps to 1, so the text never shows more than three.
                if (dotCount == 4) dotCount = 1
                var dotChar = ""
                for (i in 1..dotCount) {
                    dotChar += "."
                }
                findViewById<TextView>(R.id.tv_performance_check_tpsl).text = "性能检测中" + dotChar
                dotCount++
                mainHandler.postDelayed(this, 300)
            }
        }, 300)
    }

    private fun startPerformanceCheck() {
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                when (checkIdx) {
                    0 -> {
                        val batteryLeft = SystemUtils.getBatteryLeft(context)
                        // Passes when the reported battery value is at least 10.
                        val checkResult = batteryLeft >= 10
                        if (!checkResult) checkSucc = false
                        findViewById<ImageView>(R.id.iv_battery_check_tpsl).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_battery_check_tpsl).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.iv_battery_check_tpsl)
                            .setImageResource(
                                if (checkResult) R.drawable.icon_pre_record_check_succ_tpsl
                                else R.drawable.icon_pre_record_check_fail_tpsl
                            )
                    }
                    1 -> {
                        val storageLeft = SystemUtils.getStorageLeftInMB(context)
                        // Passes when at least 200 MB of storage remains.
                        val checkResult = storageLeft >= 200
                        if (!checkResult) checkSucc = false
                        findViewById<ImageView>(R.id.iv_storage_check_tpsl).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_storage_check_tpsl).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.iv_storage_check_tpsl)
                            .setImageResource(
                                if (checkResult) R.drawable.icon_pre_record_check_succ_tpsl
                                else R.drawable.icon_pre_record_check_fail_tpsl
                            )
                    }
                    2 -> {
                        val checkResult = SystemUtils.isNetworkAvailable(context)
                        if (!checkResult) checkSucc = false
                        findViewById<ImageView>(R.id.iv_network_check_tpsl).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_network_check_tpsl).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.iv_network_check_tpsl)
                            .setImageResource(
                                if (checkResult) R.drawable.icon_pre_record_check_succ_tpsl
                                else R.drawable.icon_pre_record_check_fail_tpsl
                            )
                    }
                }
                checkIdx++
                if (checkIdx == 3) {
                    // Clears both the pending dot animation and this runnable before reporting.
                    // The label then keeps the completion text, and the callback fires once, about
                    // three seconds after construction.
                    mainHandler.removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_performance_check_tpsl).text = "性能检测完成"
                    onCheckFinishListener.invoke(checkSucc)
                } else mainHandler.postDelayed(this, 1000)
            }
        }, 1000)
    }
}
