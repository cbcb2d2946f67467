/*
 * Makes the start-record button clickable again and shows the data-abnormal message.
 */
package com.evletix.life.tpsl_sdk.record

import android.widget.TextView
import com.evletix.life.tpsl_sdk.R

fun RecordActivity.showTtsAbnormal(){
    findViewById<TextView>(R.id.tv_start_record_tpsl).setClickable(true)
    showMessage(resources.getString(R.string.data_abnormal_tpsl))
}
