/*
 * A click listener for one speech-speed option that maps the option's position in the shared list
 * to a speed value, marks only that option selected and updates the self-speech flag.
 */
package com.evletix.life.tpsl_sdk.record

import android.view.View
import android.view.ViewGroup
import java.util.ArrayList

/**
 * Description:设定语速控件监听
 */
class SpeechSpeedClickListener(
    private val view: ViewGroup,
    private val activity: RecordActivity,
    private val speechList: ArrayList<ViewGroup>
) :
    View.OnClickListener {
    override fun onClick(it: View) {
        // For example, index 0 gives "8" and index 1 gives "7"; any other index, including -1 when
        // the view is not in the list, gives "-1".
        activity.speechSpeed = when (speechList.indexOf(view)) {
            0 -> "8"
            1 -> "7"
            else -> "-1"
        }
        speechList.forEach {
            it.isSelected = speechList.indexOf(it) == speechList.indexOf(view)
        }
        activity.isSelfSpeech = activity.speechSpeed == "-1"
    }
}
