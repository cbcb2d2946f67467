/*
 * Configures the double-recording AI, initialises it, then inside withContextUI opens the first
 * page on success or shows a data-abnormal message.
 */
package com.evletix.life.tpsl_sdk.record

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.utils.withContextUI
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingConfig

/**
 * Description:初始化双录AI，成功后进入首页
 */
suspend fun RecordActivity.initAI() {
    //TP -AI 初始化
    val config = TPDoubleRecordingConfig()
    config.facePadding = 0.4
    config.iouThresh = 0.4
    recordingAI.init(config, this)

    withContextUI {
        // Success is judged from isInitialized after init returns, not from a result of init.
        if (recordingAI.isInitialized) {
            initFirstPage()
        } else {
            showMessage(resources.getString(R.string.data_abnormal_tpsl))
        }
    }
}
