/*
 * Drives a legacy android.hardware.Camera and hands its preview frames to a CameraPreviewThread
 * for face detection. Callers create an instance with New, open the camera with start, then call
 * initCamera, which picks a preview size, registers the PreviewCallBack and starts the preview;
 * stop clears the callback and releases the camera. Each frame is copied under the thread's lock
 * into its shared buffer, the thread's condition variable is opened to wake it, and the thread
 * itself is started on the first frame. The on flag gates requestFocus and takeShot, while
 * bIfPreview lets initCamera stop a running preview before reconfiguring.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraEngine {

    SurfaceHolder surfaceHolder;
    Camera mCamera = null;
    /**
     * Set true only after setPreviewDisplay succeeds in start, and reset by stop.
     */
    boolean on;

    static final String TAG = "CE";
    public PreviewCallBack pre;


    private CameraEngine(SurfaceHolder surfaceHolder, LiveDector ld, int rotate_angle, int txt_size) {
        this.surfaceHolder = surfaceHolder;
        pre = new PreviewCallBack(ld, rotate_angle, txt_size);
    }

    public boolean isOn() {
        return on;
    }


    /**
     * Runs on the thread that delivers camera preview callbacks; it only copies the frame and
     * signals, leaving decoding and detection to mPreviewThread.
     */
    public class PreviewCallBack implements Camera.PreviewCallback {

        int preview_count = 0;

        public PreviewCallBack(LiveDector ld, int rotate_angle, int txt_size) {
            mPreviewThread = new CameraPreviewThread(ld, rotate_angle, txt_size);
        }

        public CameraPreviewThread mPreviewThread;

        public void onPreviewFrame(byte[] preview_image_data, Camera camera) {
            try {

                preview_count++;
                // The log gets one line per 200 frames rather than one per frame.
                if (preview_count % 200 == 0) Log.i(TAG, "going into onPreviewFrame. " + preview_count);

                mPreviewThread.mYuvDataLocker.lock();
                try {

                    // The shared buffer is reallocated only when it is missing or shorter than the
                    // new frame; otherwise it is reused, and mYuvDataFromCameraLen records how
                    // many of its bytes are valid.
                    if (mPreviewThread.mYuvDataFromCamera == null || mPreviewThread.mYuvDataFromCameraLen < preview_image_data.length) {
                        mPreviewThread.mYuvDataFromCamera = new byte[preview_image_data.length];
                    }
                    mPreviewThread.mYuvDataFromCameraLen = preview_image_data.length;
                    System.arraycopy(preview_image_data, 0, mPreviewThread.mYuvDataFromCamera, 0, preview_image_data.length);
                    // Opening the condition wakes the preview thread; if that thread is still busy
                    // with an earlier frame, this newer copy replaces the old one before it is
                    // read.
                    mPreviewThread.mCond.open();
                } finally {
                    mPreviewThread.mYuvDataLocker.unlock();
                }

                // Starts the preview thread on the first frame; later calls return at once because
                // started_ is already set.
                mPreviewThread.fire_start();


            } catch (Exception e) {
                Log.v("System.out", e.toString());
            }
        }
    }


    /**
     * The camera is not opened here, only in start.
     */
    public static CameraEngine New(SurfaceHolder surfaceHolder, LiveDector ld, int rotate_angle, int txt_size) {
        Log.d(TAG, "Creating camera engine");
        return new CameraEngine(surfaceHolder, ld, rotate_angle, txt_size);
    }

    public void requestFocus() {
        if ((mCamera != null) && (isOn())) {
            // The callback ignores the focus result, so this only triggers a focus pass.
            mCamera.autoFocus(autoFocusCallback);
        }
    }


    public static boolean deviceHasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Returns null instead of throwing when Camera.open fails, for example for an invalid id or a
     * camera held by another process.
     */
    public static Camera getCamera(int camera_id) {
        Camera c;
        try {
            c = Camera.open(camera_id); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e(TAG, "Cannot getCamera()");
            c = null;
        }
        return c;
    }

    AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };


    public void start(int camera_id) {
        Log.d(TAG, "Entered CameraEngine - start()");

        // If opening fails, mCamera stays null and on stays false, so requestFocus and takeShot do
        // nothing.
        mCamera = getCamera(camera_id);

        if (mCamera != null) {
            Log.d(TAG, "Got camera hardware");

            try {
                mCamera.setPreviewDisplay(surfaceHolder);
                on = true;
                Log.d(TAG, "CameraEngine preview started");
            } catch (IOException e) {
                Log.e(TAG, "Error in setPreviewDisplay");
            }

        }
    }

    boolean bIfPreview;

    public void stop() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no further frame reaches
            // pre once the camera is gone.
            mCamera.setPreviewCallback(null);

            mCamera.stopPreview();
            bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }
        on = false;
        Log.d(TAG, "CameraEngine Stopped");
    }

    public void takeShot(ShutterCallback shutterCallback,
                         PictureCallback rawPictureCallback,
                         PictureCallback jpegPictureCallback) {

        if (isOn()) {
            mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
        }
    }


    public void initCamera(int rotate_angle, MySize image_size) {
        Log.i(TAG, "going into initCamera");
        // A running preview is stopped first because the preview size is changed below.
        if (bIfPreview) mCamera.stopPreview();
        if (mCamera != null) {
            try {
                Parameters parameters = mCamera.getParameters();

                // Frames handed to PreviewCallBack then arrive as NV21 YUV bytes.
                parameters.setPreviewFormat(ImageFormat.NV21);

                List<Camera.Size> pictureSize = mCamera.getParameters().getSupportedPictureSizes();
                List<Camera.Size> previewSize = mCamera.getParameters().getSupportedPreviewSizes();
                List<Integer> previewFormat = mCamera.getParameters().getSupportedPreviewFormats();
                mCamera.getParameters().getSupportedPreviewFrameRates();

                Log.i("CEinitCamera", "cyy support parameters is ");

                int i;
                Camera.Size psize;
                for (i = 0; i < pictureSize.size(); i++) {
                    psize = pictureSize.get(i);
                    Log.i("CEinitCamera", "PictrueSize,width: " + psize.width + " height" + psize.height);
                }

                // pick the narrowest preview size that is still large enough for the model and the image
                Camera.Size best_preview_size = null;
                // Worked example: with image_size.width 600 and a model width below 640, the sizes
                // 320x240, 640x480 and 1280x720 give 640x480, since 320x240 fails the width check
                // and 1280x720 is wider.
                for (i = 0; i < previewSize.size(); i++) {
                    Camera.Size preview_size = previewSize.get(i);
                    Log.i("CEinitCamera", "PreviewSize,width: " + preview_size.width + " height" + preview_size.height);

                    // The longer side is compared, so a size passes in either orientation.
                    if (Math.max(preview_size.width, preview_size.height) < DlibFaceDetector.model_image_width) {
                        continue;
                    }
                    if (preview_size.width < image_size.width) {
                        continue;
                    }
                    if (best_preview_size == null) {
                        best_preview_size = preview_size;
                        continue;
                    }

                    if (preview_size.width < best_preview_size.width) {
                        best_preview_size = preview_size;
                    }

                }
                // If no size is large enough, the widest one is used.
                if (best_preview_size == null) {
                    for (i = 0; i < previewSize.size(); i++) {
                        if (best_preview_size == null || previewSize.get(i).width > best_preview_size.width) {
                            best_preview_size = previewSize.get(i);
                        }
                    }
                }

                Log.i("CEinitCamera", "BestPreviewSize,width: " + best_preview_size.width + " height" + best_preview_size.height);

                for (i = 0; i < previewFormat.size(); i++) {
                    Integer pf = previewFormat.get(i);
                    Log.i("CEinitCamera", "previewformates:" + pf);
                }


                int preview_width = best_preview_size.width;
                int preview_height = best_preview_size.height;
                // The chosen size is stored on the thread and then requested from the camera
                // through those same fields.
                pre.mPreviewThread.mYuvImageWidth = preview_width;
                pre.mPreviewThread.mYuvImageHeight = preview_height;

                parameters.setPreviewSize(pre.mPreviewThread.mYuvImageWidth, pre.mPreviewThread.mYuvImageHeight);
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 90); //rotate picture

                mCamera.setDisplayOrientation(rotate_angle); //rotate preview
                mCamera.setParameters(parameters);
                // The callback is registered before startPreview, so the first frame already
                // reaches pre.
                mCamera.setPreviewCallback(pre);

                mCamera.startPreview();
                bIfPreview = true;

                Camera.Size csize;
                // The size is read back after startPreview and overwrites the requested one, so
                // the thread decodes frames with the dimensions the camera reports.
                csize = mCamera.getParameters().getPreviewSize();
                pre.mPreviewThread.mYuvImageHeight = csize.height;
                pre.mPreviewThread.mYuvImageWidth = csize.width;

                Log.i("CEinitCamera", "after setting, previewSize:width: " + csize.width + " height: " + csize.height);


                csize = mCamera.getParameters().getPictureSize();
                Log.i("CEinitCamera", "after setting, pictruesize:width: " + csize.width + " height: " + csize.height);

                Log.i("CEinitCamera", "after setting, previewformate is " + mCamera.getParameters().getPreviewFormat());
                Log.i("CEinitCamera", "after setting, previewframetate is " + mCamera.getParameters().getPreviewFrameRate());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
