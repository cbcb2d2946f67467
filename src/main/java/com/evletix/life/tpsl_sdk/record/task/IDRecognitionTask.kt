/*
 * Samples camera frames every 300 ms and asks the on-device detector which card type each frame
 * shows and how good it is. For each type it keeps the best-quality frame. Once front and back
 * have each been seen STOP_TASK_NUM times, or type 2 has, the kept frames are saved to files and
 * uploaded for recognition, and polling stops. Whether the step result is reported at once or
 * after the server answers depends on useRecogRes. start must run before stop, since stop reads
 * the lateinit runnable.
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
import com.evletix.life.tpsl_sdk.service.model.Person
import com.evletix.life.tpsl_sdk.service.model.StepItem
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.MappingUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson

/*
* 身份证识别
* */
class IDRecognitionTask(private val owner: LifecycleOwner, val mediaData: IMediaData,
                        val recordingAI: tpdr_ai, val stepItem: StepItem, val rect: Rect,
                        val timeStamp: Int, val speechFinishTime: Int,
                        private val storagePath: String, val isFrontCamera: Boolean,val useRecogRes: Boolean = false): AITask(owner) {
    /**
     * The polling runnable is posted on the main looper, so each tick and its reposting run on the
     * main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    private lateinit var runnable : Runnable
    lateinit var result : PreviewResult

    private val width = mediaData.imageWidth
    private val height = mediaData.imageHeight

    /**
     * Tick counter; from the seventeenth tick on (cnt >= 16, about 5 s at 300 ms) every tick also
     * calls onCountDown.
     */
    var cnt = 0
    /**
     * A frame is kept only when its quality beats the stored one, so a frame whose quality list
     * was empty (mapped to Int.MIN_VALUE) never fills the data array.
     */
    var frontQuality = Int.MIN_VALUE
    lateinit var idFrontData: ByteArray
    var backQuality = Int.MIN_VALUE
    lateinit var idBackData: ByteArray
    var workQuality = Int.MIN_VALUE
    lateinit var idWorkData: ByteArray

    /**
     * Per-type detection counts; captureFinished sets one to Int.MIN_VALUE once it reaches
     * STOP_TASK_NUM, so later increments stay far below the threshold and the capture is not
     * triggered again.
     */
    var idFrontCnt = 0
    var idBackCnt = 0
    var idWorkCnt = 0
    private var captureIDFront = false
    private var captureIDBack = false
    private var captureIDWork = false
    /**
     * Latch making the uploads and stopTask run at most once, and telling stop that the task
     * already reported.
     */
    private var hasStop = false

    companion object {
        /**
         * Detections of one card type needed before that type counts as captured.
         */
        const val STOP_TASK_NUM = 3
    }

    override fun start() {
        callBack.onTaskStart()
        recordingAI.clear()
        Log.d("idRecognitionTask", "rect = ${rect.toString()}")

        runnable = object : Runnable {
            override fun run() {
                if (cnt >= 5 * 3 + 1)
                    callBack.onCountDown()
                // The frame is read before the coroutine starts, so this tick's detection works on
                // the frame current at this tick.
                val data = mediaData.imageData
                launchUI {
                    // Detect the ID card and its quality off the main thread
                    val result = withContextCommonPool {
                        val bitmap = decode2Bitmap(data)
                        recordingAI.detectIDCardWithQuality(bitmap, rect, if (isFrontCamera) 1 else 0)
                    }
                    // Only the first quality value is used.
                    val quality = if(result.quality.size != 0) result.quality[0] else Int.MIN_VALUE
                    Log.d("idRecognitionTask", "iou = ${result.iou}, rect_type = ${result.rect_type}, " +
                            "object = ${result.`object`.size}, quality = ${quality}")
                    // Type 0 is uploaded as side 2, type 1 as side 1, and type 2 with idType 909.
                    // Any other value changes no state and is ignored by captureFinished.
                    when(result.rect_type) {
                        0 -> {
                            idBackCnt++
                            if(quality > backQuality) {
                                backQuality = quality
                                // The frame is copied so the kept best frame is a separate array
                                // from the one returned by imageData.
                                idBackData = data.copyOf()
                            }
                        }

                        1 -> {
                            idFrontCnt++
                            if(quality > frontQuality) {
                                frontQuality = quality
                                idFrontData = data.copyOf()
                            }
                        }

                        2 -> {
                            idWorkCnt++
                            if(quality > workQuality) {
                                workQuality = quality
                                idWorkData = data.copyOf()
                            }
                        }
                    }
                    captureFinished(result.rect_type)
                }
                // The counter and the reposting do not wait for detection, so a detection slower
                // than 300 ms can overlap the next tick's.
                cnt++
                handler.postDelayed(this, 300L)
            }
        }
        handler.postDelayed(runnable, 300L)
    }

    /**
     * Uses the frame size read from mediaData when the task was built, so frames must keep that
     * size.
     */
    fun decode2Bitmap(data: ByteArray): Bitmap {
        return BitmapUtils.decode2Bitmap(data, width, height)
    }

    /**
     * Example: detections 1,1,0,1,0,0 capture the front at the third 1 and the back at the third
     * 0, which then uploads both and stops. Either branch can finish first, and both send the
     * front before the back.
     */
    fun captureFinished(type: Int) {
        when(type) {
            0 -> {
                if (idBackCnt >= STOP_TASK_NUM) {
                    captureIDBack = true
                    idBackCnt = Int.MIN_VALUE
                }
                if(captureIDBack && captureIDFront && !hasStop) {
                    hasStop = true
                    // Front goes up as side 1 and back as side 2, both with idType 1.
                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idFrontData)), 1, 1)
                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idBackData)), 2, 1)
                    stopTask()
                }
            }
            1 -> {
                if (idFrontCnt >= STOP_TASK_NUM) {
                    captureIDFront = true
                    idFrontCnt = Int.MIN_VALUE
                }
                if(captureIDFront && captureIDBack && !hasStop) {
                    hasStop = true
                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idFrontData)), 1, 1)
                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idBackData)), 2, 1)
                    stopTask()
                }
            }
            2 -> {
                // Type 2 needs no partner side; its own count alone finishes the task.
                if (idWorkCnt >= STOP_TASK_NUM && !hasStop) {
                    captureIDWork = true
                    hasStop = true
                    idWorkCnt = Int.MIN_VALUE
                    // The type 2 frame is sent as side 1 with idType 909, which makes it the
                    // reporting request when useRecogRes is set.
                    requestIDRecognition(BitmapUtils.save2File(storagePath, decode2Bitmap(idWorkData)),1,909)
                    stopTask()
                }
            }
        }
    }

    /**
     * Called only once, behind hasStop; after this no more frames are analysed.
     */
    private fun stopTask() {
        handler.removeCallbacks(runnable)
        // Without useRecogRes, success is reported as soon as the uploads are started, and their
        // responses are not used.
        if(!useRecogRes) {
            result = PreviewResult(stepItem.stepID,stepItem.stepName,timeStamp, speechFinishTime,true,true)
            callBack.onRecognitionResult(result)
        }
        // onRecognitionSucc is sent in both modes, even before any server reply.
        callBack.onRecognitionSucc()
    }

    override fun stop() {
        handler.removeCallbacks(runnable)
        // A task that already finished through stopTask has reported and moves on by itself.
        if (hasStop) return
        // With no side captured, the message mentions both the ID card and the licence. Otherwise
        // it names the missing side.
        val errorInfo = if (!captureIDFront) {
            if (!captureIDBack) "没展示身份证或执业证" else "没展示身份证正面"
        } else if (!captureIDBack) "没展示身份证反面" else ""

        // Nothing was sent for recognition, so the failure is reported here with useRecogRes too.
        result = PreviewResult(stepItem.stepID, stepItem.stepName, timeStamp, speechFinishTime,true,false, errorInfo)
        callBack.onRecognitionResult(result)
        callBack.onTaskFinished()
    }

    /**
     * Sends one saved frame with the person taken from the first post-check, with idType replaced,
     * plus the focus rect, side and a new sequence number, as a multipart request. The call runs
     * in the task's job.
     */
    private fun requestIDRecognition(filePath: String, side:Int,idType:Int) {
        // The first post-check must have a non-null idR, or this throws.
        val check = stepItem.postCheck[0]
        val idR = check.idR!!
        val focusRect = Gson().toJson(rect)
        val person = Gson().toJson(Person(idR.person.role, idR.person.name, MappingUtils.mapSex(
                idR.person.sex
        ), idR.person.birthday,
                idType, idR.person.idNo))

        val parameters = mapOf(
                Pair("person", person),
                Pair("focusRect", focusRect),
                Pair("idSideType", side.toString()),
                Pair("sequenceNo", StringUtils.generateSequenceNo())
        )
        val files = mapOf(Pair("imageFile", filePath))
        val body = RequestUtils.createMultipartRequest(parameters, files)

        val service = AIServiceManager.instance.createService(RecordService::class.java)
        launchUI(job) {
            try {
                val resp = withContextCommonPool {
                    // blockingFirst waits for the first emitted response on the common pool, not
                    // on the main thread.
                    service.getIDRecogResult(focusRect, person, side, body).blockingFirst()
                }
                if(useRecogRes) {
                    // Of a front/back pair only the front request reports, so the step gets a
                    // single result; the back response is dropped.
                    if (idType == 909 || (idType == 1 && side == 1)) {
                        // Success needs the call to succeed, data to be present and data.success
                        // to be true; anything else is reported as a recognition failure.
                        if(resp.isSuccess && resp.data != null && resp.data!!.success) {
                            result = PreviewResult(stepItem.stepID,stepItem.stepName,timeStamp, speechFinishTime,true,true)
                            callBack.onRecognitionResult(result)
                        } else {
                            result = PreviewResult(stepItem.stepID,stepItem.stepName,timeStamp, speechFinishTime,true,false,"识别失败")
                            callBack.onRecognitionResult(result)
                        }
                    }
                }
            } catch(e: Exception) {
                // A network or parsing error is reported as an interface error, again only for the
                // reporting request.
                if(useRecogRes) {
                    if (idType == 909 || (idType == 1 && side == 1)) {
                        result = PreviewResult(stepItem.stepID,stepItem.stepName,timeStamp, speechFinishTime,true,false,"接口异常")
                        callBack.onRecognitionResult(result)
                    }
                }
            }
        }
    }
}
