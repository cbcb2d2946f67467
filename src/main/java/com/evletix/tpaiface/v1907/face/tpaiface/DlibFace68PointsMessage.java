/*
 * Turns detection timings into a multi-line text block. get_local_sdk_time_string collects
 * per-stage times through DlibFace68Points' static helpers and adds a line for each stage the
 * detector reports as enabled. It then hands the title/value pairs to build_message, which pads
 * each title with dash characters up to MAX_WIDTH and joins the entries with newlines.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import java.util.ArrayList;
import java.util.List;

public class DlibFace68PointsMessage {
    static int MAX_WIDTH = 9;
    static String get_pad_char() {
        return "—";
    }
    public static String field_split(){
        return "\n";
    }
   /**
    * Pad characters are appended until the length reaches max_width; titles already that long come
    * back unchanged. For example, a 7-character title gets two pads when max_width is 9.
    */
   static String pad_right(String s, int max_width) {
        while (s.length()<max_width) {
            s=s+get_pad_char();
        }
        return s;
    }
    /**
     * titles must be non-empty and values must be at least as long as titles. The final
     * deleteCharAt removes the trailing newline and would throw on an empty list.
     */
    public static String build_message(List<String> titles, List<String> values) {
        StringBuilder ret = new StringBuilder();
        for (int i=0;i<titles.size();i++) {
            ret.append(pad_right(titles.get(i), MAX_WIDTH)).append("").append(values.get(i)).append("\n");
        }
        ret.deleteCharAt(ret.length()-1);
        return ret.toString();
    }
    public static final class DetectTime {
        public int face_detect_ms;
        public int face_cnn_ms;
        public int landmark_ms;
        public int quality_ms;
        public int genuine_ms;
        public int similarity_ms;
        public int tvm_ms;

        public int total_ms;
        public int sdk_total_ms;
    }

    public static String get_local_sdk_time_string(DlibFaceDetector detector,LiveDectorResult detectResult, long tick_detect_begin) {
        DetectTime detectTime = new DetectTime();
        detectTime.face_detect_ms = DlibFace68Points.get_model_time_opencv_haar(detectResult);
        detectTime.face_cnn_ms = DlibFace68Points.get_model_time_face_cnn(detectResult);
        detectTime.landmark_ms = DlibFace68Points.get_model_time_landmark(detectResult);
        detectTime.quality_ms= DlibFace68Points.get_model_time_quality(detectResult);
        detectTime.genuine_ms= DlibFace68Points.get_model_time_genuine(detectResult);
        detectTime.sdk_total_ms= DlibFace68Points.get_model_time_total(detectResult);
        detectTime.similarity_ms= DlibFace68Points.get_model_time_similarity(detectResult);
        detectTime.tvm_ms= DlibFace68Points.get_model_time_tvm(detectResult);
        // Measured from tick_detect_begin to now with ElapsedTicks.getclock(), so it covers all
        // local work, unlike sdk_total_ms, which is the SDK's own total.
        detectTime.total_ms= (int) (ElapsedTicks.getclock() -tick_detect_begin);

        List<String> titles = new ArrayList<>(), values = new ArrayList<>();
        List<LiveDectorResult> sdk_result_list = new ArrayList<>(), local_list = new ArrayList<>();

        titles.add("ＳＤＫ检测用时");
        String msg = "";
        // Each stage entry begins with field_split(), so the value starts on the line after its
        // title and each stage sits on its own line.
        msg += field_split()+String.format("总 %d",detectTime.sdk_total_ms);
        if (detector.is_opencv_haar_enabled())
            msg += field_split()+String.format("人脸haar %dms,%d个",detectTime.face_detect_ms,detectResult.points.small_rects.length);
        if (detector.is_face_cnn_enabled())
            msg += field_split() + String.format("人脸cnn %d",detectTime.face_cnn_ms);
        if (detector.is_landmark_enabled())
            msg += field_split() +String.format("特征 %d",detectTime.landmark_ms);
        if (detector.is_quality_enabled())
            msg += field_split() +String.format("质量 %d",detectTime.quality_ms);
        if (detector.is_genuine_enabled())
            msg += field_split()+ String.format("活体 %d",detectTime.genuine_ms) ;
        if (detector.is_similarity_enabled())
            msg += field_split()+ String.format("相似 %d",detectTime.similarity_ms);
        if (detector.is_tvm_enabled()) {
            CameraConfig cc = new CameraConfig();
            // Shows "C" when get_tvm_cpu() returns 0 and "G" otherwise, followed by the model id
            // and the tvm time.
            msg += field_split() + String.format("TVM %s#%d %d",cc.get_tvm_cpu()==0?"C":"G",cc.get_tvm_model_id(), detectTime.tvm_ms);
        }

        values.add(msg);

        titles.add("本地检测总用时");// 本地总用时
        values.add(field_split()+ String.valueOf(detectTime.total_ms));

        return DlibFace68PointsMessage.build_message(titles,values);
    }
}
