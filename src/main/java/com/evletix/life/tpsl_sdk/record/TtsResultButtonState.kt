/*
 * Reacts to a TTS initialisation result code by either starting recording or re-enabling the
 * start-record button.
 */
package com.evletix.life.tpsl_sdk.record

import android.widget.TextView
import com.evletix.life.tpsl_sdk.R

/**
 * Description:Tts初始化结果为0时开始录制，否则恢复开始按钮可点击
 */
fun RecordActivity.updateStartButton(result:Int?){
    // A null result fails this check the same way a non-zero code does.
    if(result==0){
        start()
    }else{
        findViewById<TextView>(R.id.tv_start_record_tpsl).setClickable(true)
    }
}
