/*
 * Helpers for the legacy android.hardware.Camera API: they work out preview and picture rotation,
 * switch the flash mode, focus on a tapped point and cut a face region out of a frame.
 * getDisplayOrientation drives the orientation work. setCameraDisplayOrientation applies its
 * result to the preview, and setTakePictureOrientation applies it to a Bitmap through
 * rotateImageView. The flash and focus methods read Camera.Parameters, change one setting and
 * write the parameters back. getRectBmp first scales the frame to the SurfaceView size with
 * resizeImage, so its rect must be in SurfaceView coordinates.
 */
package com.evletix.face.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Camera.AutoFocusCallback
import android.hardware.Camera.CameraInfo
import android.os.Build
import android.view.Surface
import com.evletix.face.utils.ScreenUtils

class CameraUtil {

    /**
     * 获取录像旋转的角度
     */
    fun getRecorderRotation(cameraId: Int): Int {
        val info = CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // This is the raw sensor mounting angle, with no adjustment for the current screen
        // rotation.
        return info.orientation
    }

    /**
     * 通过Android提供的算法处理方向
     */
    fun setCameraDisplayOrientation(
        activity: Activity,
        cameraId: Int,
        camera: Camera
    ) {
        camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId))
    }

    /**
     * Combines the sensor angle with the screen rotation into the clockwise degrees that
     * Camera.setDisplayOrientation expects.
     */
    fun getDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val info = CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val windowManager = activity
            .windowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera adds the two angles and then negates the sum to undo the preview
            // mirror. For example, sensor 270 with the screen at 90 gives (270+90)%360=0, then
            // (360-0)%360=0.
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360 // compensate the mirror
        } else { // back-facing
            // The +360 keeps the value non-negative before the modulo. For example, sensor 90 with
            // the screen at 270 gives (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360
        }
        return result
    }

    /**
     * 在拍照时找到正确的显示方向
     */
    fun setTakePictureOrientation(
        activity: Activity, id: Int,
        bitmap: Bitmap
    ): Bitmap {
        val info = CameraInfo()
        Camera.getCameraInfo(id, info)
        return rotateImageView(id, getDisplayOrientation(activity, id), bitmap)
    }

    fun rotateImageView(
        id: Int, angle: Int,
        bitmap: Bitmap
    ): Bitmap {
//将图片旋转angle度，前置摄像头再做水平镜像
        val matrix = Matrix()
        // The flip below is post-applied, so it happens after the rotation. A 90 or 270 degree
        // turn returns a bitmap with width and height swapped.
        matrix.postRotate(angle.toFloat())
        if (id == CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width,
            bitmap.height, matrix, true
        )
    }

    /**
     * 打开闪光灯
     */
    fun turnLightOn(mCamera: Camera?) {
        if (mCamera == null) {
            return
        }
        // Returns with no change when there is no camera, no parameters or no reported flash
        // modes. The parameters are written back only when the mode differs.
        val parameters = mCamera.parameters ?: return
        val flashModes = parameters.supportedFlashModes
        // Check if camera flash exists
        if (flashModes == null) { // 设备不支持增光
            return
        }
        val flashMode = parameters.flashMode
        if (Camera.Parameters.FLASH_MODE_ON != flashMode) { // Turn on the flash
            parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
            mCamera.parameters = parameters
        }
    }

    /**
     * 闪光灯设为自动
     */
    fun turnLightAuto(mCamera: Camera?) {
        if (mCamera == null) {
            return
        }
        val parameters = mCamera.parameters ?: return
        val flashModes = parameters.supportedFlashModes
        // Check if camera flash exists
        if (flashModes == null) { // 设备不支持增光
            return
        }
        val flashMode = parameters.flashMode
        if (Camera.Parameters.FLASH_MODE_AUTO != flashMode) { // Set the flash to auto
            parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            mCamera.parameters = parameters
        }
    }

    /**
     * 关闭闪光灯
     */
    fun turnLightOff(mCamera: Camera?) {
        if (mCamera == null) {
            return
        }
        val parameters = mCamera.parameters ?: return
        val flashModes = parameters.supportedFlashModes
        val flashMode = parameters.flashMode
        // Check if camera flash exists
        if (flashModes == null) { // 设置不支持增光
            return
        }
        if (Camera.Parameters.FLASH_MODE_OFF != flashMode) { // Turn off the flash
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            mCamera.parameters = parameters
        }
    }

    /**
     * 聚焦
     */
    fun focus(
        context: Context, point: Point,
        callback: AutoFocusCallback, camera: Camera?
    ): Boolean {
        if (camera == null) {
            return false
        }
        val parameters: Camera.Parameters
        try {
            parameters = camera.parameters
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Focus areas need API 14. On older versions only a plain autoFocus runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (parameters.maxNumFocusAreas <= 0) { // 不支持这个函数

                return focus(callback, camera)
            }
            val areas: MutableList<Camera.Area> =
                ArrayList()
            val previewSize = parameters.previewSize
            // Maps the tap x from the screen width onto the camera's -1000..1000 area scale. For
            // example, x=540 on a 1080-wide screen gives 540/1080*2000-1000=0.
            var left = (point.x * 1f / ScreenUtils.getScreenWidth(context) * 2000 - 1000).toInt()
            // The on-screen preview height is taken as screen width times preview width over
            // preview height. With width 1080 and a 1920x1080 preview that is 1920, so y=960 maps
            // to 0.
            var top = (point.y * 1f / (ScreenUtils
                .getScreenWidth(context) * previewSize.width / previewSize.height) * 2000 - 1000).toInt()
            // 注意这里的高度要乘以放大倍数。
            var boundFlag = 100
// 处理边缘
            if (left < -1000) {
                // The area is 300 units square with its top-left corner at the tap. Left and top
                // are therefore capped at 700, which keeps the right and bottom edges within 1000,
                // and they are floored at -1000.
                left = -1000
            } else if (left > 1000 - boundFlag * 3) {
                left = 1000 - boundFlag * 3
            }
            if (top < -1000) { // 上边界处理
                top = -1000
            } else if (top > 1000 - boundFlag * 3) { // 下边界处理
                top = 1000 - boundFlag * 3
            }
            areas.add(
                Camera.Area(
                    Rect(
                        left,
                        top,
                        left + boundFlag * 3,
                        top + boundFlag * 3
                    ), 100
                )
            )
            parameters.focusAreas = areas
            try {
                // If the device rejects the areas, the error is only printed and autofocus still
                // runs with the earlier settings.
                camera.parameters = parameters
            } catch (e: Exception) { // 防止设备不支持
                e.printStackTrace()
            }
        }
        // The result only says whether autofocus started; whether focus succeeded arrives later
        // through callback.
        return focus(callback, camera)
    }

    /**
     * Starts autofocus with the current focus settings and turns any exception into a false
     * return.
     */
    fun focus(
        callback: AutoFocusCallback,
        camera: Camera
    ): Boolean { // 先聚焦一次
        var isSuccess: Boolean
        try {
            camera.autoFocus(callback)
            isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
            isSuccess = false
        }
        return isSuccess
    }

    companion object {
        private var instance: CameraUtil? = null

        /**
         * Creates the shared CameraUtil on the first call and returns that same object afterwards.
         */
        fun getInstance(): CameraUtil {
            if (instance == null) {
                instance = CameraUtil()
            }
            return instance as CameraUtil
        }

        /**
         * 获取拍照照片中的人脸图像
         *
         * @param rect 人脸坐标
         * @param bm   完整图像
         * @param p    SurfaceView宽高
         * @return 人脸图像
         */
        fun getRectBmp(rect: Rect, bm: Bitmap, p: Point): Bitmap {
            // The rect is read in p.x by p.y coordinates, and createBitmap throws if it reaches
            // past that image. bm goes to resizeImage, which may recycle it.
            val width = rect.right - rect.left
            val height = rect.bottom - rect.top
            val bitmap = resizeImage(bm, p.x, p.y)
            return Bitmap.createBitmap(
                bitmap,
                rect.left,
                rect.top,
                width,
                height
            )
        }

        /**
         * 缩放图片，使图片大小和SurfaceView大小一致
         *
         * @param bitmap
         * @param w，SurfaceView的宽
         * @param h，SurfaceView的高
         * @return 缩放后图
         */
        fun resizeImage(bitmap: Bitmap, w: Int, h: Int): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            // Each axis is scaled on its own, so the aspect ratio can change. For example,
            // 1920x1080 resized to 1080x1920 scales by 0.5625 horizontally and about 1.78
            // vertically.
            val scaleWidth = w.toFloat() / width
            val scaleHeight = h.toFloat() / height
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)
            val resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height,
                matrix, true
            )
            // The source bitmap is recycled here, so the caller gives up ownership of it, unless
            // it already had the size and comes back itself.
            if (resizedBitmap !== bitmap) bitmap.recycle()
            return resizedBitmap
        }
    }
}
