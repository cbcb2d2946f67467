/*
 * Wraps one LiveDetector instance for face, ID-card and caption detection. live_detector_init sets
 * one detector config value and loads the models, logging any exception instead of throwing it.
 * The three detect methods each fill a new LiveDetectorRequest with the bitmap, action id and
 * scaling turned off, plus an optional focus rectangle or caption list. All three send it through
 * the same ld.detect_face call.
 */
package com.evletix.tpaiface_doublerecording;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evletix.tpaiface.v1908.face.tpaiface.DebugHelper;
import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorRequest;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorResult;
import com.evletix.tpaiface.v1908.face.tpaiface.TPLog;

class dr_FaceDetect {
    private static final String TAG = "dr_FaceDetect";
    LiveDetector ld = new LiveDetector();

    /**
     * Splits the build time string after its first 8 characters: chars 0-3, 4-5 and 6-7 become
     * "yyyy/MM/dd", and chars 8-9, 10-11 and the rest become "HH:mm:ss". A string shorter than 12
     * characters throws StringIndexOutOfBoundsException.
     */
    String getBuildTimeString() {
        String build_time = ld.get_build_time();
        String date = build_time.substring(0,8);
        String time = build_time.substring(8);
        return String.format("%s/%s/%s %s:%s:%s", date.substring(0,4), date.substring(4,6), date.substring(6), time.substring(0,2), time.substring(2,4), time.substring(4));
    }

    /**
     * Exceptions are caught and logged, so the caller is not told when init fails.
     */
    void live_detector_init(int log_enable) {
        try {
            TPLog.log(String.format("live_detector_init: log=%d, Version: %s, BuildTime: %s", log_enable, ld.get_version(), getBuildTimeString()));
            // Set before init, so the value is in place when the models are loaded.
            ld.detector.set_config("OPENCV_HAAR_ENABLE", 2);
            ld.detector.init(DlibFaceDetector.get_version(), DebugHelper.get_model_folder(null));
        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log("live detector init exception");
        }
    }

    String getVersion() {
        return ld.get_version();
    }

    LiveDetectorResult detect_face(Bitmap src_rgb,int act_id) {
        LiveDetectorRequest req = new LiveDetectorRequest();
        req.action_id = act_id;
        req.image_rgb = src_rgb;
        req.scale_enable = false;
        return ld.detect_face(req);
    }

    /**
     * Same as detect_face except for focus_rect, which limits detection to the given area.
     */
    LiveDetectorResult detect_idCard(Bitmap src_rgb, int act_id, Rect rect) {
        LiveDetectorRequest req = new LiveDetectorRequest();
        req.action_id = act_id;
        req.image_rgb = src_rgb;
        req.focus_rect = rect;
        req.scale_enable = false;
        return ld.detect_face(req);
    }

    /**
     * Adds caption_list to the focus-rect request, so text is checked against the given captions.
     */
    LiveDetectorResult detect_text(String captionList, Bitmap src_rgb, Rect rect, int act_id) {
        LiveDetectorRequest req = new LiveDetectorRequest();
        req.action_id = act_id;
        req.image_rgb = src_rgb;
        req.caption_list = captionList;
        req.focus_rect = rect;
        req.scale_enable = false;
        return ld.detect_face(req);
    }
}
