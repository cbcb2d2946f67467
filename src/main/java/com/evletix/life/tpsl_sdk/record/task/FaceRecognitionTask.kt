/*
 * Samples camera frames on the main thread every 300 ms and passes each one to a face-quality
 * detector on a background pool. After 16 samples it takes the detector's best image, saves it to
 * storagePath, and uploads it as a multipart request with the detected face rectangles and the
 * on-screen persons. The server's verdict is reported through callBack. start must run before
 * stop, because the runnable only exists after start. The counter and the detector's accumulated
 * results are shared across ticks.
 */
package com.evletix.life.tpsl_sdk.record.task

import android.arch.lifecycle.LifecycleOwner
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.evletix.life.tpsl_sdk.service.AIServiceManager
import com.evletix.life.tpsl_sdk.service.RecordService
import com.evletix.life.tpsl_sdk.service.model.AICheck
import com.evletix.life.tpsl_sdk.service.model.FaceRect
import com.evletix.life.tpsl_sdk.service.model.Person
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.MappingUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson

/*
 * 描述 人脸识别任务
 */
class FaceRecognitionTask(
    private val owner: LifecycleOwner,
    private val mediaData: IMediaData,
    private val recordingAI: tpdr_ai,
    private val faceRecogInfo: AICheck,
    private val storagePath: String,
    private val isFrontCamera: Boolean = true
) : AITask(owner) {

    /**
     * Assigned in start, so calling stop before start throws UninitializedPropertyAccessException.
     */
    private lateinit var runnable: Runnable
    /**
     * Uses the main looper, so every tick and the final capture run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Number of frames submitted so far; it reaches 16 after 16 ticks.
     */
    private var cnt = 0

    override fun start() {
        callBack.onTaskStart()
        // Drops results from earlier runs so the best image comes from this session only.
        recordingAI.clear()
        runnable = object : Runnable {
            override fun run() {
                // The first tick fires at 300 ms, so frames are submitted at 300 to 4800 ms and
                // capture finishes at the 5100 ms tick.
                if (cnt == 16) {
                    captureFinished()
                } else {
                    // The frame is read on the main thread now, not inside the coroutine.
                    val data = mediaData.imageData
                    launchCommonPool {
                        val bitmap =
                            BitmapUtils.decode2Bitmap(data, mediaData.imageWidth, mediaData.imageHeight)
                        recordingAI.detectFaceWithQuality(bitmap)
                    }
                    cnt++
                    handler.postDelayed(this, 300)
                }
            }
        }
        handler.postDelayed(runnable, 300)
    }

    override fun stop() {
        // Removes only pending ticks; detections already launched keep running.
        handler.removeCallbacks(runnable)
    }

    private fun captureFinished() {
        handler.removeCallbacks(runnable)
        val bestImage = recordingAI.highestQualityImage
        // If no frame yields an original image, nothing is uploaded, but the task still reports
        // finished.
        if (bestImage.originImage != null) {
            Log.d("faceRecognitionTask", "${recordingAI.highestQualityImage.result.`object`.size}")
            val bitmap = recordingAI.highestQualityImage.originImage
            val filePath = BitmapUtils.save2File(storagePath, bitmap)
            val result = recordingAI.highestQualityImage.result
            //请求人脸识别接口
            requestFaceRecognition(filePath, result)
        }
        // Fires before the asynchronous recognition result arrives.
        callBack.onTaskFinished()
    }

    private fun requestFaceRecognition(filePath: String, result: TPDoubleRecordingResult) {
        val faces = ArrayList<FaceRect>()
        val rects = result.`object`
        // Each detector rectangle is converted to a FaceRect in the same order.
        for (rect in rects) {
            faces.add(FaceRect(rect.left, rect.top, rect.right, rect.bottom))
        }
        val facesJson = Gson().toJson(faces)

        val persons = ArrayList<Person>()
        val personsOnScreen = faceRecogInfo.personsOnScreen
        for (person in personsOnScreen) {
            val p = Person(
                person.role,
                person.name,
                MappingUtils.mapSex(person.sex),
                person.birthday,
                MappingUtils.mapIdType(person.idType),
                person.idNo
            )
            persons.add(p)
        }
        val personsJson = Gson().toJson(persons)

        // Three text parts plus the saved image as the single file part.
        val texts = mapOf(
            "faceRects" to facesJson,
            "persons" to personsJson,
            "sequenceNo" to StringUtils.generateSequenceNo()
        )
        val files = mapOf("imageFile" to filePath)
        val faceRecogRequest = RequestUtils.createMultipartRequest(texts, files)
        val service = AIServiceManager.instance.createService(RecordService::class.java)
        // Runs under the task's job; the blocking network call runs on the common pool and the
        // callbacks run on the UI thread.
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.getFaceRecogResult(faceRecogRequest).blockingFirst()
                }
                // A transport success with data forwards the server's desc with its success flag;
                // otherwise a generic server-error message is sent, and exceptions send a
                // comparison-error message.
                if (response.isSuccess && response.data != null) {
                    if (response.data.success) {
                        callBack.onFaceRecognitionResult(true, response.data.desc)
                    } else {
                        callBack.onFaceRecognitionResult(false, response.data.desc)
                    }
                } else {
                    callBack.onFaceRecognitionResult(false, "服务器异常")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callBack.onFaceRecognitionResult(false, "人脸比对异常")
            }
        }
    }
}
