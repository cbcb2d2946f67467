/*
 * A process-wide singleton that drives an android.hardware.Camera preview onto a TextureView and
 * feeds each NV21 preview frame to a MediaMuxerThread while recording. autoPreview must run first:
 * it stores the configuration and installs a surface listener, and once the surface is available
 * onSurfaceCreated opens the camera, picks a preview size and starts the preview on the pool
 * started by launchCommonPool. startRecording then builds the muxer thread from the chosen preview
 * size, and CameraPreviewCallback pushes frames into it until stopRecording or close. A LogThread
 * is created lazily on the first reported message and torn down one second after the muxer reports
 * exit.
 */
package com.evletix.life.tpsl_sdk.record.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.TextureView

import com.evletix.life.tpsl_sdk.record.model.VideoModel
import com.evletix.life.tpsl_sdk.record.thread.LogThread
import com.evletix.life.tpsl_sdk.record.thread.LogThreadCallback
import com.evletix.life.tpsl_sdk.record.thread.MediaMuxerThread
import com.evletix.life.tpsl_sdk.utils.launchCommonPool

import java.io.File
import kotlin.math.abs

/**
 * The private constructor leaves instance as the only way in; the nested Holder object builds the
 * single RecordManager when it is first touched.
 */
class RecordManager private constructor() {

    companion object {

        const val RECORD_MANAGER_TAG = "record_manager"

        private object Holder {
            val holder = RecordManager()
        }

        val instance : RecordManager = Holder.holder
    }

    private var logThread: LogThread? = null

    private var density = 0

    /**
     * Compared against each candidate's width/height ratio in getBestPreviewSize, with a tolerance
     * of 0.2.
     */
    private var screenRatio = 0f

    /**
     * Both stay 0 until onSurfaceCreated picks a size, and startRecording copies them into the
     * muxer's model.
     */
    private var previewWidth: Int = 0

    private var previewHeight: Int = 0

    val cameraID: Int
        get() = cameraId

    val imageWidth: Int
        get() = previewWidth

    val imageHeight: Int
        get() = previewHeight

    /**
     * Holds the latest preview frame, which is the single callback buffer that the camera keeps
     * overwriting; reading it before the first frame throws UninitializedPropertyAccessException.
     */
    lateinit var imageData: ByteArray
        private set

    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT

    private var camera: Camera? = null
    private var cameraPreviewCallback: CameraPreviewCallback? = null
    private var surfaceTexture: SurfaceTexture? = null

    private lateinit var videoModel: VideoModel

    private var projection: MediaProjection? = null

    private var muxerThread: MediaMuxerThread? = null

    private lateinit var dirPath: String

    private var logFilePath: String? = null
    private lateinit var policyNums: ArrayList<String>

    /**
     * Opens only when no camera is held; a failure is swallowed and leaves camera null, so later
     * camera?. calls do nothing.
     */
    private fun open() {
        try {
            if (camera == null) {
                camera = Camera.open(cameraId)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun stopPreview() {
        try {
            camera?.stopPreview()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun close() {
        // Preview and recording stop before the callback is cleared and the camera released, so no
        // frame reaches the callback after release.
        try {
            stopPreview()
            stopRecording()
            camera?.setPreviewCallback(null)
            camera?.release()
            camera = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 切换
     */
    fun switchCamera() {
        // Flips between front and back, then reopens on the saved surface so the preview size is
        // re-chosen for the new camera.
        cameraId = if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
        try {
            camera?.stopPreview()
            camera?.release()
            camera = null
            onSurfaceCreated(surfaceTexture)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Every recording gets the same path, dirPath/video.mp4, with the directory created if
     * missing.
     */
    private fun getOutputFileName(): String {
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val stringBuilder = StringBuilder()
        stringBuilder.run {
            append(dirPath)
            append("/video.mp4")
        }
        return stringBuilder.toString()
    }

    /**
     * Fills the lateinit fields that startRecording and onSurfaceCreated read, so it must come
     * first; opening the camera waits for the surface to become available.
     */
    fun autoPreview(view: TextureView, videoModel: VideoModel,
                    dirPath: String, logFilePath: String?,
                    policyNums: ArrayList<String>, density: Int, screenRatio: Float) {
        this.policyNums = policyNums
        this.logFilePath = logFilePath
        this.videoModel = videoModel
        this.dirPath = dirPath
        this.density = density
        this.screenRatio = screenRatio
        view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int,
                                                     height: Int) {}

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) = Unit

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?) = true

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                surfaceTexture = surface
                launchCommonPool {
                    onSurfaceCreated(surface)
                }
            }
        }
    }

    /**
     * An existing muxer thread is reused and only restarted; a new one gets the real preview size
     * instead of the requested one, plus the requested bit and frame ratios.
     */
    fun startRecording(projection: MediaProjection? = null) {
        if (muxerThread == null) {
            val model = VideoModel(
                    previewWidth,
                    previewHeight,
                    videoModel.bitRatio,
                    videoModel.frameRatio
            )

            muxerThread = MediaMuxerThread(
                    model,
                    getOutputFileName(),
                    density,
                    projection,
                    object : LogThreadCallback {
                        override fun onException(message: String?, isException: Boolean) {
                            // The log thread starts on the first message and only when a log path
                            // was given; with no path every message is dropped.
                            if (logThread == null && logFilePath != null) {
                                logThread = LogThread(logFilePath!!, policyNums)
                                logThread?.start()
                            }
                            logThread?.addLog(message, isException)
                        }

                        override fun onVideoFileSize(size: Long?) {
                            // The file size is logged only if a log thread already exists.
                            if(logThread != null) {
                                logThread?.addLog("videoFile size: $size", false)
                            }
                        }

                        override fun onExit() {
                            // The log thread exits on the main thread 1000 ms later, and the field
                            // is cleared so a later message starts a new one.
                            Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        logThread?.exit()
                                        logThread = null
                                    },
                                    1000
                            )
                        }
                    }
            )
            this.projection = projection
        }
        muxerThread?.startMuxer()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun stopRecording() {
        // Does nothing when not recording; otherwise it also stops and drops the MediaProjection
        // passed to startRecording.
        if (muxerThread != null) {
            muxerThread?.stopMuxer()
            muxerThread = null

            projection?.stop()
            projection = null
        }
    }

    fun switchThread(toScreenshot: Boolean) {
        // Like the next delegates, this is a no-op when no muxer thread exists.
        muxerThread?.switchThread(toScreenshot)
    }

    fun startSpeechRecognition(isLast: Boolean) {
        muxerThread?.startSpeechRecognition(isLast)
    }

    fun stopSpeechRecognition() {
        muxerThread?.stopSpeechRecognition()
    }

    fun setAudioAmplify(amplify: Boolean) {
        muxerThread?.setAudioAmplify(amplify)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun onSurfaceCreated(surface: SurfaceTexture?) {
        try {
            open()
            camera?.setPreviewTexture(surface)
            // Needs an open camera; if open failed, the NullPointerException here is caught below
            // and close runs.
            val size = getBestPreviewSize(videoModel.width, videoModel.height)
            previewWidth = size!!.width
            previewHeight = size.height
            Log.d(RECORD_MANAGER_TAG, "previewWidth = $previewWidth, previewHeight = $previewHeight")
            val parameters = camera?.getParameters()
            parameters?.setPreviewSize(previewWidth, previewHeight)
            parameters?.setPreviewFormat(ImageFormat.NV21)
            val focusModes = parameters?.getSupportedFocusModes()
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters?.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
            }
            camera?.setParameters(parameters)
            // One buffer sized for NV21 at 12 bits per pixel, e.g. 1280x720 gives 1280*720*12/8 =
            // 1,382,400 bytes.
            camera?.addCallbackBuffer(ByteArray(previewWidth * previewHeight * ImageFormat
                    .getBitsPerPixel(ImageFormat.NV21) / 8))
            cameraPreviewCallback = CameraPreviewCallback()
            camera?.setPreviewCallbackWithBuffer(cameraPreviewCallback)
            camera?.startPreview()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any setup failure releases the camera and stops recording.
            close()
        }
    }

    /**
     * 获取最佳预览尺寸
     */
    private fun getBestPreviewSize(width: Int, h: Int): Camera.Size? {
        var size: Camera.Size? = null

        val parameters = camera!!.getParameters()
        val previewSizes = parameters.getSupportedPreviewSizes()
        val targetRatio = width.toDouble() / h
        var minHeight = Int.MAX_VALUE

        // 优先选择比例和高度都不小于目标的尺寸
        val ratioSizes = previewSizes.filter {
            val ratio = it.width.toFloat() / it.height
            ratio >= targetRatio && it.height >= h
        }

        if (ratioSizes.isNotEmpty()) {
            val screenRatioSizes = ratioSizes.filter {
                val ratio = it.width.toFloat() / it.height
                abs(ratio - screenRatio) <= 0.2
            }
            // 接近屏幕比例的尺寸
            if (screenRatioSizes.isNotEmpty()) {
                for (previewSize in screenRatioSizes) {
                    if(previewSize.height - h <= minHeight) {
                        minHeight = previewSize.height - h
                        size = previewSize
                    }
                }
            } else {
                for (previewSize in ratioSizes) {
                    if(previewSize.height - h <= minHeight) {
                        minHeight = previewSize.height - h
                        size = previewSize
                    }
                }
            }
        } else {
            for (previewSize in previewSizes) {
                if (abs(previewSize.height - h) <= minHeight) {
                    minHeight = abs(previewSize.height - h)
                    size = previewSize
                }
            }
        }
        return size
    }

    /**
     * Being inner, it writes the outer imageData and reads the outer muxerThread on every frame.
     */
    inner class CameraPreviewCallback : Camera.PreviewCallback {

        private var previewFrameCnt: Int = 0

        override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
            imageData = data
            // Frames go to the muxer only while recording and only when not empty.
            if (muxerThread != null && data.size != 0) {
                muxerThread?.addVideoData(data)
            }

            // Re-queues the only buffer; without it the camera has nowhere to write and no further
            // frames arrive.
            camera?.addCallbackBuffer(data)
        }

    }

}
