/*
 * Counts the faces in the current camera frame. start reads the frame bytes and size from
 * mediaData. On a common-pool worker it decodes them to a bitmap and runs
 * recordingAI.detectMultiFace. Back in the UI-launched coroutine, it passes the number of detected
 * faces to listener. stop does nothing, so it does not cancel a detection that is already running.
 */
package com.evletix.life.tpsl_sdk.record.task

import android.arch.lifecycle.LifecycleOwner
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult
import com.evletix.tpaiface_doublerecording.tpdr_ai

/**
 * Func 入镜检测
 */
class InCameraTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    internal val recordingAI: tpdr_ai,
    private val isFrontCamera: Boolean,
    internal val listener: (Int) -> Unit
) : AITask(owner) {

    override fun start() {
        val imageData = mediaData.imageData
        val imageWidth = mediaData.imageWidth
        val imageHeight = mediaData.imageHeight
        launchUI {
            // Face detection runs off the UI thread; the face count is reported back on the UI thread
            val result: TPDoubleRecordingResult = withContextCommonPool {
                val bitmap = BitmapUtils.decode2Bitmap(imageData, imageWidth, imageHeight)
                return@withContextCommonPool recordingAI.detectMultiFace(bitmap)
            }
            // A null object list is reported as 0 faces instead of being dereferenced.
            if (result.`object` != null) {
                listener.invoke(result.`object`.size)
            } else {
                listener.invoke(0)
            }
        }
    }

    override fun stop() {
    }
}
