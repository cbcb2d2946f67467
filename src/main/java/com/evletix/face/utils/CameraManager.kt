/*
 * Runs a legacy android.hardware.Camera preview for one front- or back-facing camera and hands
 * each NV21 preview frame to a registered callback. initCamera must be called first. It stores the
 * options and surface, registers a surface callback, computes the display rotation and stores the
 * screen size with the longer side first. When the surface is created, prepareCameraParameter
 * opens the camera, picks preview and picture sizes, applies them and starts the preview. The
 * chosen preview size and its ratio to the screen are written into companion fields shared by
 * every caller, and releaseCamera stops the preview and frees the camera.
 */
package com.evletix.face.utils

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Point
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder

class CameraManager {

    companion object {
        /**
         * Used as the minimum width when choosing sizes and then overwritten with the chosen
         * width, so a later surface creation starts from the previous choice.
         */
        var previewWidth = Constants.PREVIEW_WIDTH
        var previewHeight = Constants.PREVIEW_HEIGHT
        var screenResolution = Point()
        /**
         * Preview size divided by the landscape screen size; a 1280x720 preview on a 1920x1080
         * screen gives 0.667 for both.
         */
        var ratioH = 1.0
        var ratioW = 1.0

        var outWidth = Constants.OUTIMAGE_WIDTH
        var outHeight = Constants.OUTIMAGE_HEIGHT

        @Volatile
        var cameraManager: CameraManager? = null

        /**
         * Creates the shared instance on first call and returns that same one afterwards.
         */
        fun getInstance(): CameraManager {
            if (cameraManager == null) cameraManager = CameraManager()
            return cameraManager as CameraManager
        }
    }

    private var isFront = true

    var isPhone = false
    private var isSquareScreen = true
    private var revert = false
    /**
     * Assigned only in prepareCameraParameter; releaseCamera does not clear it.
     */
    private var camera: Camera? = null


    private lateinit var surfaceHolder: SurfaceHolder
    /**
     * Reading this before the surface has been created throws, because only prepareCameraParameter
     * assigns it.
     */
    lateinit var cameraParams: Camera.Parameters
    private var properDegree = 0

    var cameraDataCallback: CameraDataCallback? = null

    /**
     * The parameter defaults replace the field defaults; isSquareScreen, for instance, becomes
     * false unless it is passed.
     */
    fun initCamera(
            surfaceHolder: SurfaceHolder, activity: Activity,
            isPhone: Boolean = true, isFront: Boolean = true,
            isSquareScreen: Boolean = false
    ) {
        this.isFront = isFront
        this.isPhone = isPhone
        this.isSquareScreen = isSquareScreen
        this.surfaceHolder = surfaceHolder
        // The camera only opens when this callback later receives surfaceCreated.
        surfaceHolder.addCallback(surfaceHolderCallback)
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        properDegree = findPreviewDegree(activity)

        screenResolution.y = ScreenUtils.getScreenHeight(activity)
        screenResolution.x = ScreenUtils.getScreenWidth(activity)
        // Swaps the values so x is the longer side; a portrait 1080x1920 screen becomes x=1920,
        // y=1080, matching the landscape ordering of camera sizes.
        if (screenResolution.x < screenResolution.y) {
            val tmp = screenResolution.y
            screenResolution.y = screenResolution.x
            screenResolution.x = tmp
        }
    }

    /**
     * Only creation acts; surface changes and destruction leave the camera untouched.
     */
    private var surfaceHolderCallback = object :
            SurfaceHolder.Callback {
        override fun surfaceChanged(
                holder: SurfaceHolder?,
                format: Int,
                width: Int,
                height: Int
        ) {
        }

        override fun surfaceCreated(holder: SurfaceHolder?) {
            prepareCameraParameter()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
        }
    }

    private fun prepareCameraParameter() {
        try {
            var facing: Int

            val cameraInfo = Camera.CameraInfo()
            val cameraCount = Camera.getNumberOfCameras()
            System.out.println("cameraCount = $cameraCount")
            // Every camera with the wanted facing is opened in turn, and the last one that opens
            // is the one kept.
            for (i in 0 until cameraCount) {
                Camera.getCameraInfo(i, cameraInfo)
                facing = if (isFront) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
                if (cameraInfo.facing == facing) {
                    try {
                        camera = Camera.open(i)
                    } catch (e: RuntimeException) {

                        // A failed open is only logged, and the loop goes on to the next camera.
                        Log.e("", "Camera failed to open: " + e.localizedMessage)
                    }
                }
            }
            // With no matching camera, this throw lands in the catch below, which releases and
            // returns.
            if (null == camera) {
                throw NullPointerException()
            }
            cameraParams = camera!!.parameters
            val supportPreviewSizes = cameraParams.supportedPreviewSizes

            val preViewSize = findProperPreviewSize(
                    supportPreviewSizes
            )

            ratioH = preViewSize.height * 1.0 / screenResolution.y


            ratioW = preViewSize.width * 1.0 / screenResolution.x


            val supportPicSizes = cameraParams.supportedPictureSizes

            // The picture size uses the same rule as the preview size and is picked before
            // previewWidth is updated, so both share the same minimum width.
            val picSize = findProperPreviewSize(
                    supportPicSizes
            )

            cameraParams.setPreviewFormat(ImageFormat.NV21)
            previewWidth = preViewSize.width
            previewHeight = preViewSize.height

            cameraParams.setPreviewSize(preViewSize.width, preViewSize.height)
            cameraParams.setPictureSize(picSize.width, picSize.height)
            if (!isFront) {
                cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            // Settings the device doesn't support make this throw, which the catch below handles
            // by releasing the camera.
            camera?.parameters = cameraParams

            // Non-phone devices always get a fixed 270-degree display orientation.
            if (isPhone) camera?.setDisplayOrientation(properDegree)
            else camera?.setDisplayOrientation(270)
            camera?.setPreviewCallback(previewCallback)
            camera?.setPreviewDisplay(surfaceHolder)
            camera?.startPreview()

        } catch (e: Exception) {
            e.printStackTrace()
            releaseCamera()
        }
    }

    /**
     * Picks the first listed size whose width is at most previewWidth; throws when none qualifies.
     */
    private fun findProperPicSize(supportPicSizes: List<Camera.Size>): Camera.Size {
        var properSize: Camera.Size? = null
        for (size in supportPicSizes) {
            if (size.width <= previewWidth) {
                properSize = size
                break
            }
            Log.d("cameramanager", size.width.toString())
        }
        if (null == properSize) {
            throw NullPointerException()
        }

        return properSize
    }

    /**
     * Square mode returns the first exactly square size, or else the first with the smallest
     * width-height gap: from 640x480 (gap 160) and 352x288 (gap 64) it picks 352x288. Otherwise it
     * picks the narrowest size at least previewWidth wide; with previewWidth 640 and widths 1920,
     * 1280 and 640 it picks 640. It throws when nothing qualifies, including on an empty list.
     */
    private fun findProperPreviewSize(sizes: List<Camera.Size>): Camera.Size {
        var properSize: Camera.Size? = null
        if (isSquareScreen) {
            var minDist = Integer.MAX_VALUE
            var bestSquare: Camera.Size? = null
            for (size in sizes) {
                properSize = size
                if (size.height == size.width) {
                    return size
                } else if (Math.abs(size.width - size.height) < minDist) {
                    minDist = Math.abs(size.width - size.height)
                    bestSquare = size
                }
            }
            if (null == bestSquare) {
                throw NullPointerException()
            }
            properSize = bestSquare
        } else {
            for (size in sizes) {
                if (size.width >= previewWidth) {
                    if (properSize == null) {
                        properSize = size
                    } else {
                        if (size.width < properSize.width) {
                            properSize = size
                        }
                    }
                }
                Log.d("cameramanager", size.width.toString())
            }
            if (null == properSize) {
                throw NullPointerException()
            }
        }
        return properSize
    }

    /**
     * Returns the degree computed in initCamera, or 0 before initCamera has run.
     */
    fun getDisplayOrientation(): Int {
        return properDegree
    }

    private fun findPreviewDegree(activity: Activity): Int {

        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation

        var degrees = 0
        // Maps display rotations 0, 90, 180 and 270 to 90, 0, 270 and 180 degrees.
        when (rotation) {
            Surface.ROTATION_0 -> {
                degrees = 90
                revert = true
            }
            Surface.ROTATION_90 -> degrees = 0
            Surface.ROTATION_180 -> {
                degrees = 270
                revert = true
            }
            else -> degrees = 180
        }
        return degrees
    }


    /**
     * Every error is swallowed, so this can be called when no camera was ever opened.
     */
    fun releaseCamera() {
        try {
            this.camera?.setPreviewCallback(null)
            this.camera?.stopPreview()
            this.camera?.release()
        } catch (e: Throwable) {

        }
    }

    interface CameraDataCallback {
        fun onDataCallback(data: ByteArray)
    }

    /**
     * Passes each raw frame buffer on unchanged; with no callback registered, the frame is
     * dropped.
     */
    var previewCallback = Camera.PreviewCallback { data, _ ->
        if (cameraDataCallback != null)
            cameraDataCallback?.onDataCallback(data)
    }

}
