/*
 * Measures image blur by reusing a LiveDetector whose face detector is set up to run only the blur
 * check. init must run first: it writes static DlibFaceDetector settings, turns the other checks
 * off and blur on, then initializes the detector from the model folder. detect_blur turns each
 * request into a LiveDetectorRequest, brackets one detection with detect_begin and detect_end
 * under the same action id, and wraps only the detection's points in a BlurDetectorResult, which
 * reads the blur score and license status from them.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

public class BlurDetector
{
    private static final String TAG = "BlurDetector";
    public LiveDetector ld = new LiveDetector();

    MySize get_model_image_size()
    {
        return new MySize(448, 448);
    }

    public void init(Activity activity) throws Exception
    {
        // SCALE_ENABLE and m_model_image_width are set through the class, so they apply to every
        // DlibFaceDetector user in the process, not just ld.
        DlibFaceDetector.SCALE_ENABLE = false;
        String s_model_id = "-1";

        Log.i(TAG, "detect_face: model id=" + s_model_id);
        ld.detector.set_config(DlibFaceDetector.MODEL_ID_KEY, s_model_id);
        ld.detector.set_config("OPENCV_HAAR_ENABLE",
                DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("LANDMARK_ENABLE",
                DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("GENUINE_ENABLE",
                DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config(DlibFaceDetector.DETECT_GENUINE_USE_SMALL_FACE_KEY,
                DlibFaceDetector.DETECT_VALUE_DISABLE);
        ld.detector.set_config("BLUR_ENABLE", 1);

        DlibFaceDetector.m_model_image_width = get_model_image_size().width;

        ld.init(activity, DebugHelper.get_model_folder(activity), "test", "test");
    }

    public static class BlurDetectorRequest
    {
        public String image_path;
        public Bitmap image_rgb;
    }

    public BlurDetectorResult detect_blur(BlurDetectorRequest blurRequest)
    {
        BlurDetectorResult ret = new BlurDetectorResult();
        int action_id = -1;

        LiveDetectorRequest          req = new LiveDetectorRequest();

        req.action_id   = action_id;
        req.image_path  = blurRequest.image_path;
        req.image_rgb   = blurRequest.image_rgb;

        ld.detect_begin(action_id);

        LiveDetectorResult detectResult = ld.detect_face(req);

        ld.detect_end(action_id);

        detectResult.dump();

        // Only points is copied; every other inherited field of ret keeps its default.
        ret.points = detectResult.points;

        return ret;
    }

    public static class BlurDetectorResult extends LiveDetectorResult {

        public int get_blur_value(){
            // Reads photo0 of the first blur entry; an empty blur array throws
            // ArrayIndexOutOfBoundsException.
            return points.blur[0].photo0;
        }

        public boolean has_license(){
            //License ret check
            int ret = points.license_status;

            // A license_status of 0 is the only value treated as licensed; any other value is
            // logged with its code.
            if (ret != 0) {
                String msg = "license error: " + String.valueOf(ret);
                Log.e(TAG, msg);
                return false;
            }
            else
            {
                return true;
            }
        }

    }

}
