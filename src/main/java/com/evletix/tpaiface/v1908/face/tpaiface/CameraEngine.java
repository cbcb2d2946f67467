/*
 * Drives the android.hardware.Camera API and feeds its preview frames to a CameraPreviewThread.
 * The expected order is New; then start, to open the camera and attach the SurfaceHolder; then
 * initCamera, to pick a preview size, set NV21 and orientation, register the frame callback and
 * start preview; and finally stop, to release the camera. Each preview frame is copied under the
 * thread's lock into a buffer the thread holds, after which mCond is opened and fire_start is
 * called. The on flag gates focus and shots, and bIfPreview tells initCamera whether a running
 * preview must be stopped first.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraEngine{
	
	static final String TAG = "CE";
	
    public PreviewCallBack pre;
    /**
     * The autofocus outcome is ignored; requestFocus only triggers the focus pass.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) { }
    };

    Camera mCamera;
    SurfaceHolder surfaceHolder;
    /**
     * Set only once setPreviewDisplay succeeds and cleared by stop; requestFocus and takeShot do
     * nothing while it is false.
     */
    boolean on;
    public boolean isOn() {
        return on;
    }

    boolean bIfPreview;


    /**
     * Private, so instances come from New; the camera is not opened here, only the frame callback
     * and its CameraPreviewThread object are built.
     */
    private CameraEngine(SurfaceHolder surfaceHolder, LiveDetector ld,int rotate_angle,int txt_size) {
        this.surfaceHolder = surfaceHolder;
        pre = new PreviewCallBack(ld,rotate_angle,txt_size);
    }

    public static CameraEngine New(SurfaceHolder surfaceHolder, LiveDetector ld,int rotate_angle,int txt_size)
    {
        Log.d(TAG, "Creating camera engine");
        return (new CameraEngine(surfaceHolder,ld,rotate_angle,txt_size));
    }


    public void requestFocus() {
        if (mCamera != null && this.isOn()) {
            mCamera.autoFocus(autoFocusCallback);
        }
    }

    public static boolean deviceHasCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Any exception from Camera.open, such as a busy camera or an invalid id, is logged and turned
     * into a null return.
     */
    public static Camera getCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            Log.e(TAG, "Cannot getCamera()");
        }
        return camera;

    }

    /**
     * If the camera cannot be opened or the display cannot be attached, on stays false, so
     * requestFocus and takeShot do nothing.
     */
    public void start(int cameraId) {
        Log.d(TAG, "Entered CameraEngine - start()");
        mCamera = getCamera(cameraId);
        if (mCamera != null) {
            Log.d(TAG, "Got camera hardware");
            try {
                mCamera.setPreviewDisplay(this.surfaceHolder);
                on = true;
                Log.d(TAG, "CameraEngine preview started");
            } catch (IOException e) {
                Log.e(TAG, "Error in setPreviewDisplay");
            }
        }

    }

    public void stop() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no further frame reaches
            // the preview thread; with no camera open, only on is cleared.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }
        on = false;
        Log.d(TAG, "CameraEngine Stopped");
    }


    public void takeShot(Camera.ShutterCallback shutter,
                         Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if(this.isOn()) {
            mCamera.takePicture(shutter, raw, jpeg);
        }
    }


    /**
     * image_size.width is the minimum preview width wanted, and rotate_angle sets the on-screen
     * orientation. Nothing happens without an open camera, and any exception inside is printed
     * rather than thrown.
     */
    public void initCamera(int rotate_angle ,MySize image_size)
    {
        Log.i(TAG, "going into initCamera");
        if ( bIfPreview)
            mCamera.stopPreview();

        if (mCamera != null) {


            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);

                List<Camera.Size> pictureSizes = mCamera.getParameters().getSupportedPictureSizes();
                List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                List<Integer> previewFormats = mCamera.getParameters().getSupportedPreviewFormats();
                mCamera.getParameters().getSupportedPreviewFrameRates();
                Log.i("CEinitCamera","cyy support parameters is ");
                for (int i = 0; i < pictureSizes.size(); i++) {
                    Camera.Size size = pictureSizes.get(i);
                    Log.i("CEinitCamera", "PictrueSize,width: " + size.width + " height" + size.height);
                }

                // Picks the narrowest supported preview width that is at least image_size.width:
                // with widths 1920, 640 and 1280, a requested 448 keeps 640, and a requested 1000
                // keeps 1280.
                Camera.Size bestPreviewSize=null;
                for(int i=0;i<previewSizes.size();i++)
                {

                    Camera.Size size = previewSizes.get(i);
                    Log.i("CEinitCamera", "PreviewSize,width: " + size.width + " height" + size.height);

                    if (size.width >= image_size.width)  // find a best preview size every time
                    {
                        if (bestPreviewSize==null)
                            bestPreviewSize = size;
                        else
                        {
                            if (size.width<bestPreviewSize.width)
                                bestPreviewSize = size;
                        }
                    }
                }

                // If no size is wide enough, the widest one is used.
                if (bestPreviewSize==null)
                    for (Camera.Size size : previewSizes)
                        if (bestPreviewSize==null || size.width>bestPreviewSize.width)
                            bestPreviewSize = size;
                Log.i("CEinitCamera", "BestPreviewSize,width: " + bestPreviewSize.width + " height" + bestPreviewSize.height);


                for (int i = 0; i < previewFormats.size(); i++) {
                    Integer previewform = previewFormats.get(i);
                    Log.i("CEinitCamera", "previewformates:" + previewform);
                }

                int min_w = bestPreviewSize.width;
                int min_h = bestPreviewSize.height;

                // The chosen size is stored in the preview thread before preview starts, and the
                // preview size requested from the camera is read back from those same fields.
                pre.mPreviewThread.mYuvImageWidth = min_w;
                pre.mPreviewThread.mYuvImageHeight = min_h;

                int pre_width = pre.mPreviewThread.mYuvImageWidth;
                int pre_height = pre.mPreviewThread.mYuvImageHeight;

                parameters.setPreviewSize(pre_width, pre_height);
                // These raw parameters request portrait and 90 whatever rotate_angle is;
                // rotate_angle only goes to setDisplayOrientation.
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 90);

                mCamera.setDisplayOrientation(rotate_angle);

                mCamera.setParameters(parameters);

                // The callback is registered before startPreview, so the first frames are
                // delivered to it.
                mCamera.setPreviewCallback(pre);

                mCamera.startPreview();
                bIfPreview = true;

                // The size read back after starting replaces the chosen one in the thread, so the
                // thread works with the dimensions the camera actually applied.
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                pre.mPreviewThread.mYuvImageHeight = size.height;
                pre.mPreviewThread.mYuvImageWidth = size.width;

                Log.i("CEinitCamera", "after setting, previewSize:width: " + size.width + " height: " + size.height);

                size = mCamera.getParameters().getPictureSize();
                Log.i("CEinitCamera", "after setting, pictruesize:width: " + size.width + " height: " + size.height);
                Log.i("CEinitCamera", "after setting, previewformate is " + mCamera.getParameters().getPreviewFormat());
                Log.i("CEinitCamera", "after setting, previewframetate is " + mCamera.getParameters().getPreviewFrameRate());


            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class PreviewCallBack implements Camera.PreviewCallback {

        public CameraPreviewThread mPreviewThread;
        /**
         * Counts frames only to log every 200th one.
         */
        int preview_count = 0;
        public PreviewCallBack(LiveDetector ld,int rotate_angle,int txt_size){
            mPreviewThread = new CameraPreviewThread(ld,rotate_angle,txt_size);
        }

        @Override
        public void onPreviewFrame(byte[] preview_frame, Camera camera) {
            try {

                preview_count++;
                if(preview_count%200==0)
                    Log.i("CE", "going into onPreviewFrame. " + preview_count);

                // The lock is held across the copy and the mCond.open call, and the finally block
                // releases it even if copying throws.
                mPreviewThread.mYuvDataLocker.lock();

                try {
                    // The buffer grows only when it is too small and is otherwise reused, so it
                    // can be larger than the frame; mYuvDataFromCameraLen holds the current
                    // frame's length. A 640x480 NV21 frame takes 640*480*3/2 = 460800 bytes.
                    if (mPreviewThread.mYuvDataFromCamera == null ||
                            mPreviewThread.mYuvDataFromCameraLen < preview_frame.length)
                        mPreviewThread.mYuvDataFromCamera = new byte[preview_frame.length];

                    mPreviewThread.mYuvDataFromCameraLen = preview_frame.length;
                    System.arraycopy(preview_frame, 0, mPreviewThread.mYuvDataFromCamera, 0, preview_frame.length);

                    mPreviewThread.mCond.open();
                } finally {
                    mPreviewThread.mYuvDataLocker.unlock();
                }

                // Called for every frame, after the lock is released.
                mPreviewThread.fire_start();

            }catch (Exception ex){
                // Any failure is logged at verbose level, and only this frame is lost.
                Log.v("System.out", ex.toString());
            }

        }
    }
}
