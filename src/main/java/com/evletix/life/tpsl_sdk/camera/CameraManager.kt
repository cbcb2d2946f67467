/*
 * Wraps the legacy android.hardware.Camera API as one shared instance that opens the back camera,
 * configures it and starts preview once a preview surface exists. autoPreview registers a surface
 * callback, and its surfaceCreated step drives open, attach display, set picture size, JPEG format
 * and focus, then start preview. takePicture and close act on whatever camera that path left open,
 * and do nothing while it is null. Exceptions are printed and swallowed, and a failure during
 * setup closes the camera.
 */
package com.evletix.life.tpsl_sdk.camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder

class CameraManager private constructor() {
    private var camera: Camera? = null
    /**
     * Nothing here reassigns this private field, so open() always asks for the back-facing camera.
     */
    private var cameraId: Int = Camera.CameraInfo.CAMERA_FACING_BACK

    companion object {
        const val TAG = "camera_manager"

        /**
         * Holder is initialized on first access, so one CameraManager is created lazily and
         * shared.
         */
        val instance = Holder.holder
    }

    private object Holder {
        val holder = CameraManager()
    }

    /**
     * Only surface creation is acted on; size changes and destruction are ignored, so callers must
     * call close() themselves.
     */
    fun autoPreview(holder: SurfaceHolder) {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {

            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                onSurfaceCreated(holder)
            }
        })
    }

    /**
     * Opening only when null lets repeated surface creations reuse the same camera; if opening
     * throws, camera stays null and later calls become no-ops.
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
            if (camera != null) {
                camera?.stopPreview()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Preview is stopped and the preview callback detached before release, and the field is
     * cleared so a later surface creation can open the camera again.
     */
    fun close() {
        try {
            stopPreview()
            camera?.setPreviewCallback(null)
            camera?.release()
            camera = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does nothing if no camera is open; the raw callback is null, and the data delivered is in
     * the JPEG format set during setup.
     */
    fun takePicture(shutterCallback: () -> Unit, callback: ((ByteArray) -> Unit)) {
        try {
            camera?.takePicture(object : Camera.ShutterCallback {
                override fun onShutter() {
                    shutterCallback.invoke()
                }
            }, null, Camera.PictureCallback { data, _ ->
                callback.invoke(data)
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Any exception part-way through setup closes the camera, so it is never left open
     * half-configured.
     */
    private fun onSurfaceCreated(holder: SurfaceHolder?) {
        try {
            open()
            camera?.setPreviewDisplay(holder)
            //第二步：获取各项参数
            val parameters = camera?.parameters
            //第三步：设置保存的图片尺寸
            val bestPictureSize = getBestPictureSize(1280, 720)!!
            // 1280x720 is the requested target; getBestPictureSize may return a different
            // supported size.
            parameters?.setPictureSize(bestPictureSize.width, bestPictureSize.height)
            //第五步：设置保存的图片质量
            parameters?.pictureFormat = ImageFormat.JPEG
            //第七步： 自动对焦
            val supportedFocusModes = parameters?.supportedFocusModes;
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // focus mode is kept.
            if (supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            // Edits to the fetched parameters take effect only once written back here, before
            // preview starts.
            camera?.parameters = parameters
            camera?.startPreview()
            camera?.enableShutterSound(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
            close()
        }
    }

    /**
     * Three passes: exact match, then the same aspect ratio with the closest height, then the
     * closest height at any ratio. For 1280x720 without an exact size, 960x540 (height off by 180)
     * beats 1920x1080 (off by 360).
     */
    private fun getBestPictureSize(bestWidth: Int, bestHeight: Int): Camera.Size? {
        val parameters = camera?.parameters
        val sizes: List<Camera.Size> = parameters?.supportedPictureSizes!!
        var bestSize: Camera.Size? = null
        val targetRatio: Double
        val targetWidth: Int
        val targetHeight: Int
        // Portrait targets are swapped so the longer side is the width, e.g. 720x1280 becomes
        // 1280x720 with ratio 1.778.
        if (bestHeight > bestWidth) {
            targetRatio = bestHeight.toDouble() / bestWidth
            targetWidth = bestHeight
            targetHeight = bestWidth
        } else {
            targetRatio = bestWidth.toDouble() / bestHeight
            targetWidth = bestWidth
            targetHeight = bestHeight
        }
        // Try to get an exact match (landscape orientation)
        for (size in sizes) {
            if (size.width == targetWidth && size.height == targetHeight) {
                bestSize = size
                break
            }
        }
        if (bestSize == null) {
            // Try to get an approximately matched size
            var minDiff = Double.MAX_VALUE
            for (size in sizes) {
                val ratio = size.width.toDouble() / size.height.toDouble()
                if (Math.abs(ratio - targetRatio) < 0.001) {
                    if (bestSize == null) {
                        bestSize = size
                        minDiff = Math.abs(size.height - targetHeight).toDouble()
                    } else {
                        // Strict less-than keeps the earlier size when two heights are equally
                        // close.
                        if (Math.abs(size.height - targetHeight) < minDiff) {
                            bestSize = size
                            minDiff = Math.abs(size.height - targetHeight).toDouble()
                        }
                    }
                }
            }
            // Cannot find an approximately matched size, get the nearest
            if (bestSize == null) {
                minDiff = Double.MAX_VALUE
                for (size in sizes) {
                    if (bestSize == null) {
                        bestSize = size
                        minDiff = Math.abs(size.height - targetHeight).toDouble()
                    } else {
                        if (Math.abs(size.height - targetHeight) < minDiff) {
                            bestSize = size
                            minDiff = Math.abs(size.height - targetHeight).toDouble()
                        }
                    }
                }
            }
        }
        // Null is returned only when the supported size list is empty.
        return bestSize
    }
}
