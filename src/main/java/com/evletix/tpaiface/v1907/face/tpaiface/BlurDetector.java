/*
 * Wraps a LiveDector set up to score blur only. init switches off the Haar, landmark and genuine
 * stages, turns blur on, sets the model width and loads the models. detect_blur copies a request
 * into a LiveDectorRequest, brackets detect_face with detect_begin and detect_end, and returns the
 * points in a BlurDetectorResult. init has to run first, because the detector is configured and
 * loaded there.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

public class BlurDetector {
    private static final String TAG = "BlurDetector";
    public LiveDector ld;

    public BlurDetector(){
        ld = new LiveDector();
    }

    MySize get_model_image_size() {
        return new MySize(448, 448);
    }


    public void init(Activity activity) throws Exception {
        // SCALE_ENABLE and model_image_width are static on DlibFaceDetector, so init changes them
        // for every detector in the process, not just this one.
        DlibFaceDetector.SCALE_ENABLE=false;
        String s_model_id = "-1";
        Log.i(TAG, "detect_face: model id="+s_model_id);
        // The configuration is applied before ld.init at the end of this method, so init sees it
        // when it loads the models.
        ld.detector.set_config(DlibFaceDetector.MODEL_ID_KEY, s_model_id);
        ld.detector.set_config("OPENCV_HAAR_ENABLE", DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("LANDMARK_ENABLE", DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("GENUINE_ENABLE", DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config(DlibFaceDetector.DETECT_GENUINE_USE_SMALL_FACE_KEY, DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("BLUR_ENABLE", 1);
        MySize cnn_size = get_model_image_size();
        // Only the width of the 448x448 size is applied, so model_image_width becomes 448.
        DlibFaceDetector.model_image_width=cnn_size.width;
        ld.init(activity, DebugHelper.get_model_folder(activity),"test","test");
    }

    public static class BlurDetectorRequest{
        public String image_path;
        public Bitmap image_rgb;
    }

    public static class BlurDetectorResult extends LiveDectorResult {

        /**
         * Reads the first blur entry's photo0 value; it only has meaning on a result returned by
         * detect_blur, which copies the points in.
         */
        public int get_blur_value() {
            return points.blur[0].photo0;
        }

        /**
         * license_status 0 counts as licensed; any other value is logged with its number and gives
         * false.
         */
        public boolean has_license() {
            boolean success = true;
            if (points.license_status != 0) {
                String license_error = "license error: " + String.valueOf(points.license_status);
                Log.e(TAG, license_error);
                success = false;
            }
            return success;
        }
    }


    public BlurDetectorResult detect_blur(BlurDetectorRequest blur_detector_request) {
        BlurDetectorResult ret = new BlurDetectorResult();
        LiveDectorRequest live_dector_request = new LiveDectorRequest();
        // The same -1 id goes to the request and to detect_begin and detect_end, and it matches
        // none of the scan action ids.
        int action_id = -1;
        live_dector_request.action_id = action_id;
        live_dector_request.image_path = blur_detector_request.image_path;
        live_dector_request.image_rgb = blur_detector_request.image_rgb;
        ld.detect_begin(action_id);
        LiveDectorResult liveDectorResult = ld.detect_face(live_dector_request);
        ld.detect_end(action_id);
        liveDectorResult.dump();
        // Only the points are carried over; every other field of the LiveDectorResult is dropped.
        ret.points = liveDectorResult.points;
        return ret;
    }
}
