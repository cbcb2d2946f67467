/*
 * Formats the SDK's per-stage timings as a two-row text block, each row a padded title followed by
 * its value. get_local_sdk_time_string gathers stage times through DlibFace68Points, lists only
 * the stages the detector reports as enabled, and adds the overall local time. It then hands both
 * lists to build_message, which pads each title with pad_right and joins the rows with newlines.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import java.util.ArrayList;
import java.util.List;

public class DlibFace68PointsMessage {
    /**
     * Width that pad_right fills each title up to; both current titles are 7 characters long, so
     * each gets 2 dashes.
     */
    static int MAX_WIDTH = 9;

    /**
     * Placed before each entry inside a value, so every value starts on a new line below its
     * title.
     */
    public static String field_split() {
        return "\n";
    }

    public static String get_local_sdk_time_string(DlibFaceDetector ld, LiveDetectorResult detectResult, long tick_detect_begin) {
        DetectTime detectTime = new DetectTime();
        detectTime.face_detect_ms = DlibFace68Points.get_model_time_opencv_haar(detectResult);
        detectTime.face_cnn_ms = DlibFace68Points.get_model_time_face_cnn(detectResult);
        detectTime.landmark_ms = DlibFace68Points.get_model_time_landmark(detectResult);
        detectTime.quality_ms = DlibFace68Points.get_model_time_quality(detectResult);
        detectTime.genuine_ms = DlibFace68Points.get_model_time_genuine(detectResult);
        detectTime.sdk_total_ms = DlibFace68Points.get_model_time_total(detectResult);
        detectTime.similarity_ms = DlibFace68Points.get_model_time_similarity(detectResult);
        detectTime.tvm_ms = DlibFace68Points.get_model_time_tvm(detectResult);
        // This is the clock difference from tick_detect_begin, so the caller must take that value
        // from ElapsedTicks.getclock() as well.
        detectTime.total_ms = (int) (ElapsedTicks.getclock() - tick_detect_begin);

        List<String> titles = new ArrayList<>(), values = new ArrayList<>();
        titles.add("ＳＤＫ检测用时");

        String msg = field_split();
        msg += String.format("总 %d", detectTime.sdk_total_ms);
        // A stage line is added only when the detector reports that stage enabled; the SDK total
        // line always appears.
        if (ld.is_opencv_haar_enabled()) {
            msg += field_split();
            msg += String.format("人脸haar %dms,%d个", detectTime.face_detect_ms, detectResult.points.small_rects.length);
        }

        if (ld.is_face_cnn_enabled()) {
            msg += field_split();
            msg += String.format("人脸cnn %d", detectTime.face_cnn_ms);
        }
        if (ld.is_landmark_enabled()) {
            msg += field_split();
            msg += String.format("特征 %d", detectTime.landmark_ms);
        }
        if (ld.is_quality_enabled()) {
            msg += field_split();
            msg += String.format("质量 %d", detectTime.quality_ms);
        }
        if (ld.is_genuine_enabled()) {
            msg += field_split();
            msg += String.format("活体 %d", detectTime.genuine_ms);
        }
        if (ld.is_similarity_enabled()) {
            msg += field_split();
            msg += String.format("相似 %d", detectTime.similarity_ms);
        }

        if (ld.is_tvm_enabled()) {
            CameraConfig cc = new CameraConfig();
            msg += field_split();
            // Prints C when CameraConfig reports TVM CPU 0 and G otherwise, followed by the model
            // id and the TVM time.
            msg += String.format("TVM %s#%d %d", cc.get_tvm_cpu() == 0 ? "C" : "G", cc.get_tvm_model_id(), detectTime.tvm_ms);
        }

        values.add(msg);
        titles.add("本地检测总用时");
        values.add(field_split() + String.valueOf(detectTime.total_ms));

        return build_message(titles, values);
    }

    static String get_pad_char() {
        return "\u2014";
    }

    /**
     * Appends em dashes until s reaches max_width; a string already that long or longer comes back
     * unchanged.
     */
    static String pad_right(String s, int max_width) {
        while (s.length() < max_width) s += get_pad_char();
        return s;
    }

    /**
     * Pairs titles and values by index, so values needs at least as many entries as titles; the
     * final newline is removed, and an empty titles list makes deleteCharAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String build_message(List<String> titles, List<String> values) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < titles.size(); i++) {
            ret.append(pad_right(titles.get(i), MAX_WIDTH)).append("").append(values.get(i)).append("\n");
        }

        ret.deleteCharAt(ret.length() - 1);
        return ret.toString();
    }

    /**
     * Plain holder for one detection's stage timings, filled in get_local_sdk_time_string before
     * the message is built.
     */
    public static final class DetectTime {
        public int face_detect_ms;      //人脸检测：ms
        public int face_cnn_ms;
        public int landmark_ms;
        public int quality_ms;          //质量控制：ms
        public int genuine_ms;          //活体检测：ms
        public int similarity_ms;       //相似度比对：ms
        public int tvm_ms;              //TVM：ms
        public int sdk_total_ms;        //SDK总时长：ms
        public int total_ms;            //整体时长：ms
    }
}
