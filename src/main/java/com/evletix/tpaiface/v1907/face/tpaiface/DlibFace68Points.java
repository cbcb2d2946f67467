/*
 * Holds one face-detection result and rebuilds it from the flat int array a detector returns. The
 * int[] constructor walks that array block by block and stops early when too few values remain, so
 * later fields keep the defaults that init() sets first. The copy constructor deep-copies rects,
 * landmarks, timings and result arrays, and scale() builds on it to return a copy with every
 * rectangle and landmark divided by a factor. Getters expose the pose, mouth and liveness values.
 * The static get_model_time_* helpers read per-stage timings from a LiveDectorResult's points
 * through DlibFaceDetectModelTime.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class DlibFace68Points {// 68点
    final static String TAG="D68";
    /**
     * Stays -1 when the int[] constructor gets a null array or fewer than 5 values.
     */
    public int license_status = -1; // 授权状态

    public Rect small_rect = new Rect();// 在显示用缩小图上的人脸
    /**
     * Both arrays start empty rather than null, so the copy constructor and faces() can clone them
     * from a default-constructed instance.
     */
    public Rect[] small_rects = new Rect[0];
    public int[] check_results = new int[0];
    /**
     * The parser sets this from any nonzero value, not only 1.
     */
    public boolean large_over_boundary; // face是否越界
    public Rect large_rect = new Rect(); // 在检测用缩大图上的人脸

    /**
     * The number of points comes from the data array, not from a fixed 68.
     */
    private ArrayList<Point> points68 = new ArrayList<Point>(); // 68点

    public int[] image_rgb = new int[0]; // 用于保存的人脸图片
    // 各模块的时间
    public int[] face_time_ms;
    public DlibFace68Points() {
        init();
    }
    /**
     * init() runs first so that blur already holds three MyCaffeResult objects to copy_from into
     * and similarity_ids has its 16 slots. The source's face_time_ms, blur, similarity_ids and
     * business_result must be non-null and at least as long as this instance's.
     */
    public DlibFace68Points(DlibFace68Points src) {
        init();
        license_status = src.license_status;

        small_rect = new Rect(src.small_rect);
        small_rects =  DlibFace68Points.clone(src.small_rects);
        check_results = DlibFace68Points.clone(src.check_results);
        large_rect = new Rect(src.large_rect);
        large_over_boundary = src.large_over_boundary;

        // The array is sized from the source rather than from SDK_MODEL_TIME_COUNT, so the copy
        // keeps whatever length the source had.
        face_time_ms = new int[src.face_time_ms.length];
        for (int i=0;i<face_time_ms.length;i++) {
            face_time_ms[i]=src.face_time_ms[i];
        }
        for (int i=0;i<src.points68.size();i++) {
            // Each landmark gets a new Point, which lets scale() change coordinates in the copy
            // without touching the source.
            points68.add(new Point(src.points68.get(i)));
        }

        roll = src.roll;
        yaw = src.yaw;
        pitch = src.pitch;
        is_yaw = src.is_yaw;
        yaw_min = src.yaw_min;
        yaw_max = src.yaw_max;
        is_pitch = src.is_pitch;
        pitch_min = src.pitch_min;
        pitch_max = src.pitch_max;
        is_mouth_open_close = src.is_mouth_open_close;
        is_mouth_open = src.is_mouth_open;
        is_mouth_close = src.is_mouth_close;
        mouth_min = src.mouth_min;
        mouth_max = src.mouth_max;
        mouth_value = src.mouth_value;
        genuine_true_count = src.genuine_true_count;
        genuine_false_count = src.genuine_false_count;
        is_genuine = src.is_genuine;
        photo0=src.photo0;
        photo1=src.photo1;
        photo2=src.photo2;
        for (int i=0;i<blur.length;i++) {
            blur[i].copy_from(src.blur[i]);
        }
        // New Integer boxes give the copy its own objects holding the same values.
        qulity_result = new Integer(src.qulity_result);
        check_distance_result = new Integer(src.check_distance_result);
        similarity_result = new Integer(src.similarity_result);
        for (int i=0;i<similarity_ids.length;i++) {
            similarity_ids[i]= new Integer(src.similarity_ids[i]);
        }
        business_result = new Integer[src.business_result.length];
        for (int i=0;i<business_result.length;i++) {
            business_result[i]=new Integer(src.business_result[i]);
        }
        image_width = src.image_width;
        image_height = src.image_height;
        image_rgb = new int[src.image_rgb.length];
        System.arraycopy(src.image_rgb, 0, image_rgb, 0, image_rgb.length);
    }
    /**
     * data_length counts the values not yet read; each block subtracts its size, and the guards
     * below compare against it. The blocks from license_status through the timing block are read
     * without checks. For example, with one small rect and two check results the layout is: index
     * 0 license, 1–4 small_rect, 5 count=1, 6–9 that rect, 10 count=2, 11–12 results. The timing
     * block therefore starts at index 13.
     */
    public DlibFace68Points(int[] data) {
        init();
        int data_length = data==null?0:data.length;
        int i=0;

        if (data==null || data_length<5)
            return;
        license_status = data[i++];

        // The 5 covers license_status plus the four small_rect edges (left, top, right, bottom).
        data_length-=5;
        small_rect = new Rect(data[i++],data[i++],data[i++],data[i++]);

        data_length--;
        // The count comes first, then four edge values for each rect.
        small_rects = new Rect[data[i++]];
        for (int j=0;j<small_rects.length;j++) {
            data_length-=4;
            small_rects[j] = new Rect(data[i++],data[i++],data[i++],data[i++]);
        }

        data_length--;
        check_results = new int[data[i++]];
        for (int j=0;j<check_results.length;j++) {
            data_length--;
            check_results[j]=data[i++];
        }

        // The timing block has a fixed length of SDK_MODEL_TIME_COUNT. It is read by offset from
        // i, and i is advanced afterwards.
        data_length-=DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT;
        face_time_ms = new int[DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT];
        for (int j=0;j<face_time_ms.length;j++)
        face_time_ms[j] = data[i+j];
        i+=face_time_ms.length;

        // From here on, each guard returns when the next block does not fit. Fields not yet
        // reached keep their init() values; for example, roll stays null, so has_euler_angle()
        // reports false.
        if (data_length<4)
            return;
        data_length-=4;
        large_rect = new Rect(data[i++],data[i++],data[i++],data[i++]);
        if (data_length<2) {
            return;
        }
        data_length--;
        large_over_boundary = (data[i++] != 0);
        data_length--;
        // Landmarks follow as x,y pairs, so point j sits at i+2j and i+2j+1. For example, 68
        // points take 136 values.
        int points_count = data[i++];
        for (int j=0;j<points_count;j++) {
            points68.add(new Point(data[i+j*2], data[i+j*2+1]));
        }
        i+=points_count*2;
        data_length-=points_count*2;
        if (data_length<3) {
            return;
        }
        roll = data[i++];
        yaw = data[i++];
        pitch = data[i++];
        data_length-=3;
        if (data_length<3) {
            return;
        }
        // These flags are true only for exactly 1, unlike large_over_boundary, which accepts any
        // nonzero value.
        is_yaw = (data[i++]==1);
        yaw_min = data[i++];
        yaw_max = data[i++];
        data_length-=3;
        if (data_length<3) {
            return;
        }
        is_pitch = (data[i++]==1);
        pitch_min = data[i++];
        pitch_max = data[i++];
        data_length-=3;
        if (data_length<6) {
            return;
        }
        is_mouth_open_close = (data[i++]==1);
        is_mouth_open = (data[i++]==1);
        is_mouth_close = (data[i++]==1);
        mouth_min = data[i++];
        mouth_max = data[i++];
        mouth_value= data[i++];
        data_length-=6;
        if (data_length<3) {
            return;
        }
        genuine_true_count = data[i++];
        genuine_false_count = data[i++];
        is_genuine= (data[i++]==1);
        data_length-=3;
        if (data_length<3) {
            return;
        }
        photo0= data[i++];
        photo1= data[i++];
        photo2= data[i++];
        data_length-=3;
        // After the photo triple, the rest is read without guards: 3 blur triples (9 values), 3
        // results, 16 ids, 16 business values, then width and height. That is 46 values in all.
        for (int j=0;j<blur.length;j++) {
            blur[j].photo0=data[i++];
            blur[j].photo1=data[i++];
            blur[j].photo2=data[i++];
            data_length-=3;
        }
        qulity_result = data[i++];
        data_length--;
        check_distance_result= data[i++];
        data_length--;
        similarity_result= data[i++];
        data_length--;

        similarity_ids = new Integer[16];
        for (int j=0;j<16;j++) {
            similarity_ids[j]=data[i+j];
        }
        data_length-=16;
        i+=16;

        business_result= new Integer[16];
        for (int j=0;j<16;j++) {
            business_result[j]=data[i+j];
        }
        data_length-=16;
        i+=16;
        image_width = data[i++];
        image_height = data[i++];
        data_length-=2;
        if (data_length<1) {
            return;
        }
        // This many pixel values are copied from the current position. A count of 0 leaves
        // image_rgb empty.
        int image_need_count = data[i++];
        data_length--;
        image_rgb = new int[image_need_count];
        if (image_need_count>0)
            System.arraycopy(data, i, image_rgb, 0, image_rgb.length);
        data_length-=image_rgb.length;
        i+=image_rgb.length;
    }

    /**
     * A null source yields an empty array instead of null.
     */
    static int[] clone(int[] src) {
        int[] ret = new int[0];

        if (src != null) {
            ret = new int[src.length];
            for (int i = 0; i < src.length; i++)
                ret[i] = src[i];
        }
        return ret;
    }

    /**
     * Expects a non-null array; every element is copied into a new Rect.
     */
    public static Rect[] clone(Rect[] src) {
        Rect[] ret = new Rect[src.length];
        for (int i=0;i<src.length;i++) {
            Rect r = src[i];
            ret[i] = new Rect(r);
        }
        return ret;
    }

    // 按比例还原到显示图坐标系
    public DlibFace68Points scale(float scale) {
        // Works on a copy, so this instance keeps its detection coordinates.
        DlibFace68Points ret = new DlibFace68Points(this);
        scale_rect(scale, ret.small_rect);
        DlibFace68Points.scale_rect(scale, ret.small_rects);
        scale_rect(scale, ret.large_rect);
        for (int i=0;i<points68.size();i++) {
            ret.points68.get(i).x = (int)(ret.points68.get(i).x/scale);
            ret.points68.get(i).y = (int)(ret.points68.get(i).y/scale);
        }
        return ret;
    }
    private static void scale_rect(float scale, Rect[] r_arr) {
        for (int i=0;i<r_arr.length;i++) {
            DlibFace68Points.scale_rect(scale, r_arr[i]);
        }
    }
    /**
     * Each edge is divided and truncated toward zero. For example, a scale of 2.5 turns left=101
     * into 40.
     */
    private static void scale_rect(float scale, Rect r) {
        r.left = (int)(r.left/scale);
        r.top = (int)(r.top/scale);
        r.right = (int)(r.right/scale);
        r.bottom = (int)(r.bottom/scale);
    }

     /**
      * All constructors call this before filling fields, so anything the data array never reaches
      * keeps -1 results, three empty blur holders and zeroed timings.
      */
     void init() {
        qulity_result = new Integer(-1);
        check_distance_result= new Integer(-1);
        similarity_result= -1;

        similarity_ids = new Integer[16];
        for (int j=0;j<similarity_ids.length;j++) {
            similarity_ids[j]= -1;
        }

        business_result= new Integer[16];
        for (int j=0;j<business_result.length;j++) {
            business_result[j]= new Integer(-1);
        }

        blur = new MyCaffeResult[3];
        for (int j=0;j<blur.length;j++) {
            blur[j] = new MyCaffeResult();
        }
        // 各模块的时间
        face_time_ms = new int[DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT];
        for (int j=0;j<face_time_ms.length;j++) {
            face_time_ms[0] = 0;
        }
    }
    /**
     * Returns a copy, so callers can change it without altering this result.
     */
    Rect face() {
        return new Rect(small_rect);
    }
    Rect[] faces() {
        return DlibFace68Points.clone(small_rects);
    }
    Rect face_large() {
        return new Rect(large_rect);
    }
    /**
     * Pose and mouth flags are boxed and stay null until parsed. roll(), yaw() and pitch() unbox
     * them and throw on null, so check has_euler_angle() first. The is_* getters map null to
     * false.
     */
    private Integer roll;
    private Integer yaw;
    private Integer pitch;
    private Boolean is_yaw;
    private int yaw_min;
    private int yaw_max;
    private Boolean is_pitch;
    private int pitch_min;
    private int pitch_max;
    private Boolean is_mouth_open_close;
    private Boolean is_mouth_open;
    private Boolean is_mouth_close;
    private int mouth_min;
    private int mouth_max;
    private int mouth_value;
    public int genuine_true_count;
    public int genuine_false_count;
    public boolean is_genuine; // 活体检测判断结果
    public int photo0;
    public int photo1;
    public int photo2;

    public MyCaffeResult[] blur;
    public Integer qulity_result;
    public Integer check_distance_result;
    public Integer similarity_result;
    public Integer[] similarity_ids;
    public Integer[] business_result;
    public int image_width;
    public int image_height;
    public float image_scale;

    /**
     * Only roll is tested, because the parser sets roll, yaw and pitch together.
     */
    public boolean has_euler_angle() {
        return roll!=null;
    }
    public int roll() {
        return roll;
    }
    public int yaw() {
        return yaw;
    }

    public int pitch() {
        return pitch;
    }

    public boolean is_yaw(){
        return is_yaw==null?false:is_yaw;
    }

    public int yaw_min() {
        return yaw_min;
    }
    public int yaw_max() {
        return yaw_max;
    }

    public boolean is_pitch(){
        return is_pitch==null?false:is_pitch;
    }
    public int pitch_min() {
        return pitch_min;
    }
    public int pitch_max() {
        return pitch_max;
    }

    public boolean is_mouth_open_close() {
        return is_mouth_open_close==null?false:is_mouth_open_close;
    }
    public boolean is_mouth_open() {
        return is_mouth_open==null?false:is_mouth_open;
    }
    public boolean is_mouth_close() {
        return is_mouth_close==null?false:is_mouth_close;
    }
    public int mouth_min() {
        return mouth_min;
    }
    public int mouth_max() {
        return mouth_max;
    }
    public int mouth_value() {
        return mouth_value;
    }

    public Boolean is_genuine() {
        return is_genuine;
    }

    /**
     * The new value is ORed in, so once true it stays true; passing false never clears it.
     */
    public void set_is_genuine(boolean b) {
        is_genuine=b||is_genuine;
    }

    public int x(int index) {
        return (points68.get(index).x);
    }
    public int y(int index) {
        return points68.get(index).y;
    }

    /**
     * Returns the held Point itself, so changing it changes this result.
     */
    public Point point(int i) {
        return points68.get(i);
    }
    public int point_count() {
        return points68.size();
    }

    /**
     * Appends the same Point objects, not copies, and returns how many were added.
     */
    public int point_clone(ArrayList<Point>ret) {
        ret.addAll(points68);
        return points68.size();
    }

    public void dump() {
        Log.i(TAG, to_string());
    }
    /**
     * Index 0 of face_time_ms is printed as the face time; roll and yaw are not included.
     */
    public String to_string() {
        StringBuilder sb = new StringBuilder();
        sb.append("face time=").append(face_time_ms[0]).append(",");
        sb.append("is_genuine=").append(is_genuine()).append(",");
        sb.append("photo=").append(photo0).append("/").append(photo1).append("/").append(photo2).append("; ");
        sb.append("pitch = ").append(is_pitch()?1:0).append(",").append(pitch_min()).append(",").append(pitch_max()).append(";");
        sb.append("mouth: ").append(is_mouth_open_close()?1:0).append(is_mouth_open()?1:0).append(is_mouth_close()?1:0).
                append(" ").append(mouth_min()).append(",").append(mouth_max()).append(";");
        return sb.toString();
    }

    /**
     * Emits one "desc=Nms," entry per stage and keeps the trailing comma.
     */
    public static String get_model_time_string_all(LiveDectorResult r) {
        StringBuilder ret = new StringBuilder();
        for (int i=0;i<DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT;i++) {
            ret.append(DlibFaceDetectModelTime.to_desc(i));
            ret.append("=");
            ret.append(DlibFaceDetectModelTime.get_time(r.points.face_time_ms, i)).append("ms,");
        }
        return ret.toString();
    }
    public static String get_model_time_string(LiveDectorResult r) {
        return String.format("人脸检测: %dms,",get_model_time_opencv_haar(r))
                + (String.format("质量控制: %dms,", get_model_time_quality(r)))
                + (String.format("活体检测: %dms,", get_model_time_genuine(r)))
                + (String.format("前端总耗时: %dms,", get_model_time_total(r)))
                ;
    }
    /**
     * These helpers read r.points.face_time_ms, so r.points must be non-null.
     */
    public static int get_model_time_total(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_total(r.points.face_time_ms);
    }
    public static int get_model_time_opencv_haar(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_opencv_haar(r.points.face_time_ms);
    }
    public static int get_model_time_face_cnn(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_face_cnn(r.points.face_time_ms);
    }
    public static int get_model_time_landmark(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_landmark(r.points.face_time_ms);
    }
    public static int get_model_time_quality(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_quality(r.points.face_time_ms);
    }
    public static int get_model_time_genuine(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_genuine(r.points.face_time_ms);
    }
    public static int get_model_time_genuine_red(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_genuine_red(r.points.face_time_ms);
    }
    public static int get_model_time_similarity(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_similarity(r.points.face_time_ms);
    }
    public static int get_model_time_tvm(LiveDectorResult r) {
        return DlibFaceDetectModelTime.get_tvm(r.points.face_time_ms);
    }
}
