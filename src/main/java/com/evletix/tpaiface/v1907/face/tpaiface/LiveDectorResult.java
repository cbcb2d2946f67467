/*
 * Wraps one detection's 68-point result and answers questions about it: whether an action was
 * completed, the head angles, mouth and yaw statistics, the landmark list and the face rectangles.
 * Every method reads points, so it must be set before any call, as the detect_face methods in
 * LiveDectorImpl and LiveDector do.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Rect;

public class LiveDectorResult {

        //  活体检测需要外部GENUINE来开启
        public boolean is_genuine_enabled = false;

        public DlibFace68Points points;

    public void dump() {
        points.dump();
    }

    public String to_string() {
        return points.to_string();
    }

    public ActionResult get_action_result(int action_id) {
        boolean ret = false;

        // Yaw, pitch and mouth ids pick their check; any other id leaves the result false.
        switch (action_id) {
            case DlibFaceDetectScanActionID.ACTION_ID_YAW:     ret = points.is_yaw();break;
            case DlibFaceDetectScanActionID.ACTION_ID_PITCH:     ret = points.is_pitch();break;
            case DlibFaceDetectScanActionID.ACTION_ID_MOUTH:    ret = points.is_mouth_open_close();break;
        }

        //  判断是否自带GENUINE功能
        if (this.is_genuine_enabled) {
            // Reached only with genuineness enabled: the action also needs points.is_genuine, so a
            // completed yaw with is_genuine false yields false.
            if (ret && points.is_genuine()) ret = true;
            else ret = false;
        }

        return new ActionResult( ret );
    }

    public EulerAngle get_euler_angle() {
        return new EulerAngle(points.roll(), points.yaw(), points.pitch());
    }

    public AutoDectionResult get_auto_dection_result() {
        AutoDectionResult ret = new AutoDectionResult();
        ///  参数
        ret.is_yaw = points.is_yaw();
        ret.yaw_min = points.yaw_min();
        ret.yaw_max = points.yaw_max();

        ret.is_mouth_open_close = points.is_mouth_open_close();
        ret.is_mouth_open = points.is_mouth_open();
        ret.is_mouth_close = points.is_mouth_close();

        ret.mouth_min = points.mouth_min();
        ret.mouth_max = points.mouth_max();

        return ret;
    }

    public Landmarks get_landmarks() {
        Landmarks ret = new Landmarks();
        // point_clone fills the new list from the detected points.
        points.point_clone(ret.points);
        return ret;
    }

    public Rect get_small_face() {
        return points.face();
    }

    public Rect get_large_face() {
        return points.face_large();
    }
}
