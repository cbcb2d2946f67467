/*
 * Samples camera frames every 300 ms, checks each frame for the step's expected policy titles
 * inside a focus rectangle, and uploads frames where captions were found for server-side title
 * recognition. start() builds the caption list and schedules the sampling runnable on the main
 * looper, and each tick hands decoding and detection to a background pool. stop() cancels sampling
 * and then either reports the local detection outcome or leaves the report to pending server
 * responses, depending on useRecogRes. requestCnt is shared by stop() and every upload, and the
 * report comes from whichever of them brings it to zero.
 */
package com.evletix.life.tpsl_sdk.record.task

import android.arch.lifecycle.LifecycleOwner
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.service.AIServiceManager
import com.evletix.life.tpsl_sdk.service.RecordService
import com.evletix.life.tpsl_sdk.service.model.StepItem
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.life.tpsl_sdk.utils.withContextUI
import com.evletix.tpaiface_doublerecording.Caption
import com.evletix.tpaiface_doublerecording.CaptionList
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson

import java.util.concurrent.atomic.AtomicInteger

class TitleRecognitionTask(private val owner: LifecycleOwner,
                           private val mediaData: IMediaData,
                           private val recordingAI: tpdr_ai,
                           private val stepItem: StepItem, private val rect: Rect,
                           private val timeStamp: Int, private val speechFinishTime :Int,
                           private val storagePath: String,
                           private val isFrontCamera: Boolean, val useRecogRes: Boolean = false)
    : AITask(owner) {
    /**
     * Frame dimensions are read once at construction, so every decode during the task uses these
     * values.
     */
    private val width: Int = mediaData.imageWidth
    private val height: Int = mediaData.imageHeight
    /**
     * Set from the background detection coroutine once any frame yields a caption match, and read
     * by stop() in local mode.
     */
    private var captureSucc = false

    /**
     * Assigned only in start(), so start() must run before stop().
     */
    private lateinit var runnable: Runnable
    private lateinit var titleList: ArrayList<String>
    private lateinit var result: PreviewResult

    override fun start() {
        callBack.onTaskStart()
        recordingAI.clear()
        Log.d("titleRecognitionTask", "rect = ${rect.toString()}")
        titleList = ArrayList<String>()
        // Requires the step to have at least one postCheck entry with a non-null ptR, otherwise
        // this line throws.
        stepItem.postCheck[0].ptR!!.policyTitles.forEach{
            titleList.add(it.expectedTitle)
        }

        var captionList = CaptionList()
        // Each expected title becomes one Caption, so detection looks for exactly the titles the
        // step expects.
        for (titleStr in titleList) {
            val caption = Caption()
            caption.caption_text = titleStr
            captionList.add(caption)
        }

        runnable = object : Runnable {
            override fun run() {
                // The frame is taken on the main thread, and only decoding and detection move to
                // the pool.
                val imageData = mediaData.imageData
                // 利用ai 获取需要识别的Rect
                launchCommonPool {
                    val bitmap = decode2Bitmap(imageData)

                    // The last argument is 1 for the front camera and 0 otherwise, chosen from
                    // isFrontCamera.
                    val result = recordingAI.detectCaptionWithQuality(captionList, bitmap, rect,
                            if (isFrontCamera) 1 else 0)
                    Log.d("titleRecognitionTask", "isFrontCamera = $isFrontCamera, object size = ${result.`object`.size}")
                    if (result.`object`.isNotEmpty()) {
                        captureSucc = true
                        // The count rises before the upload starts, so it cannot reach zero while
                        // this upload is still pending.
                        requestCnt.incrementAndGet()
                        val filePath = BitmapUtils.save2File(storagePath, bitmap)
                        requestTitleRecognition(filePath)
                    }
                }

                // Reschedules every 300 ms whatever detection finds, and the detection launched
                // above is not awaited.
                handler.postDelayed(this, 300)
            }
        }
        // The first sample runs 300 ms after start(), not immediately.
        handler.postDelayed(runnable, 300)
    }

    /**
     * Decodes the raw frame with the width and height captured at construction.
     */
    fun decode2Bitmap(data: ByteArray): Bitmap {
        return if (isFrontCamera) {
            BitmapUtils.decode2Bitmap(data, width, height)
        } else {
            BitmapUtils.decode2Bitmap(data, width, height)
        }
    }

    override fun stop() {
        handler.removeCallbacks(runnable)
        // Without useRecogRes, the outcome rests on local caption detection alone. With it, server
        // responses decide the outcome: the last one to arrive after this call reports it, or this
        // call when none is pending.
        if (!useRecogRes)  {
            result = PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true,
                captureSucc,if (captureSucc) "通过" else "未识别到标题")
            callBack.onRecognitionResult(result);
        } else if (requestCnt.decrementAndGet() == 0) {
            result = PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true,
                titleList.isEmpty(), if (titleList.isEmpty()) null else "$titleList"+"没有检测到")
            callBack.onRecognitionResult(result)
        }
        callBack.onTaskFinished()
    }

    /**
     * Bound to the main looper, so the sampling runnable always runs on the main thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    // One for the sampling until stop(), plus one per pending upload.
    @Volatile private var requestCnt = AtomicInteger(1)

    /**
     * Sends the focus rect and policy titles as JSON, a generated sequence number and the saved
     * frame as one multipart request. The call blocks on the common pool, and the response is
     * handled on the UI context.
     */
    suspend fun requestTitleRecognition(filePath: String) {
        withContextCommonPool {
            val focusRect = Gson().toJson(rect)
            val policyTitles = Gson().toJson(stepItem.postCheck[0].ptR!!.policyTitles)
            val paramsMap = mapOf(
                    Pair("focusRect", focusRect),
                    Pair("policyTitles", policyTitles),
                    Pair("sequenceNo", StringUtils.generateSequenceNo())
            )

            val fileMap = mapOf(
                    Pair("imageFile", filePath)
            )
            val requestBody = RequestUtils.createMultipartRequest(paramsMap, fileMap)

            val service = AIServiceManager.instance.createService(RecordService::class.java)

            try {

                val response = service.getTitleRecogResult(requestBody).blockingFirst()

                withContextUI {
                    if (useRecogRes) {
                        // Releases this upload's share of the count, whether or not the response
                        // succeeded.
                        requestCnt.decrementAndGet()
                        if (response.isSuccess && response.data != null) {
                            val titleResult = response.data
                            // Each successful response removes at most one title. For example,
                            // with [A, B] and a response naming A, titleList becomes [B].
                            if (titleResult.success
                                    && titleList.contains(titleResult.result.policyTitle)) {
                                titleList.remove(titleResult.result.policyTitle)
                            }
                        }

                        // This is true only when stop() has run and no upload is pending. For
                        // example, with three uploads the count falls 3→2→1→0, and only the last
                        // response reports.
                        if (requestCnt.compareAndSet(0, 0)){
                            // Passes only when every expected title was matched by some response.
                            if (titleList.isEmpty())  {
                                result = PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true,
                                    true);
                                callBack.onRecognitionResult(result);
                            } else {
                                result =  PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true,
                                    false, "$titleList"+"没有检测到");
                                callBack.onRecognitionResult(result);
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Only failures from the request call onward reach here. Building the request body
                // happens before the try.
                e.printStackTrace()
                withContextUI {
                    // A failed upload recognizes no title; the last pending response reports.
                    if (useRecogRes && requestCnt.decrementAndGet() == 0) {
                        result =  PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime, true,
                            titleList.isEmpty(), if (titleList.isEmpty()) null else "未识别到标题");
                        callBack.onRecognitionResult(result);
                    }
                }
            }

        }
    }


}
