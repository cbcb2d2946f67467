/*
 * Holds one frame's face-analysis result decoded from the flat int array the SDK returns: face
 * rectangles, quality and overlap scores, stage timings, landmark points, head-pose angles and
 * ranges, mouth and liveness flags, blur triples, comparison results and an optional RGB pixel
 * buffer. The int[] constructor reads fields in a fixed order and returns at the first
 * length-checked section that lacks data, leaving later fields at the defaults from init(). The
 * copy constructor gives rectangles, arrays and points their own storage, and scale() builds on it
 * so rescaling leaves the source untouched. Static helpers read the timings of a
 * LiveDetectorResult's points through DlibFaceDetectModelTime.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class DlibFace68Points {
    static final String TAG = "D68";

    public final int SDK_MODEL_ADDITION_TIME_COUNT = 100;

    public int license_status = -1;                     //授权状态

    public Rect focus_rect = new Rect();                //主焦点矩形
    public Rect[] small_rects = new Rect[0];            //检测出来的所有人脸区域
    public Rect[] intersect_rects = new Rect[0];        //筛选后剩下的脸区域
    public int[] qualitys = new int[0];                 //质量分
    public int[] ious = new int[0];                     //IOU分
    public int rect_type = -1;                          //结果类型

    public long endTime = 0;                            //本地检测结束时间

    /**
     * Main face rectangle returned by face(); the int[] constructor reads it right after
     * rect_type.
     */
    public Rect small_rect = new Rect();
    public Rect large_rect = new Rect();                //大的人脸区域
    public boolean large_over_boundary;                 //大的人脸区域是否超过了摄像图边界
    /**
     * init() sizes this to 116 entries, and the int[] constructor replaces it with exactly the
     * count the data states.
     */
    public int[] face_time_ms;                          //检测时间

    public int photo0;                      //非活体照片检测
    public int photo1;                      //非活体屏幕检测
    public int photo2;                      //非活体白板检测

    /**
     * Landmark points in parse order; x(i), y(i) and point(i) index it directly, so i must be
     * below point_count().
     */
    private ArrayList<Point> points68 = new ArrayList<>();

    public DlibFace68Points() {
        init();
    }

    /**
     * Rectangles, arrays, points and blur entries get new storage, so editing or scaling the copy
     * leaves src unchanged; src.face_time_ms and src.image_rgb must be non-null.
     */
    public DlibFace68Points(DlibFace68Points src)
    {
        // init() first builds the blur entries and the 16-entry similarity_ids array that the
        // loops below copy into.
        init();

        license_status = src.license_status;

        focus_rect = new Rect(src.focus_rect);
        small_rects = clone(src.small_rects);
        intersect_rects = clone(src.intersect_rects);
        qualitys = clone(src.qualitys);
        ious = clone(src.ious);
        rect_type = src.rect_type;

        small_rect = new Rect(src.small_rect);
        large_rect = new Rect(src.large_rect);
        large_over_boundary = src.large_over_boundary;
        face_time_ms = new int[src.face_time_ms.length];
        for (int i = 0; i < face_time_ms.length; i++)
            face_time_ms[i] = src.face_time_ms[i];
        for (int i = 0; i < src.points68.size(); i++) {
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

        genuine_true_count = src.genuine_true_count;
        genuine_false_count = src.genuine_false_count;
        is_genuine = src.is_genuine;

        photo0 = src.photo0;
        photo1 = src.photo1;
        photo2 = src.photo2;
        // blur has 3 entries from init(), so src must supply at least 3 as well.
        for (int i = 0; i < blur.length; i++)
            blur[i].copy_from(src.blur[i]);

        qulity_result = new Integer(src.qulity_result);
        check_distance_result = new Integer(src.check_distance_result);
        similarity_result = new Integer(src.similarity_result);
        for (int i = 0; i < similarity_ids.length; i++)
            similarity_ids[i] = new Integer(src.similarity_ids[i]);

        business_result = new Integer[src.business_result.length];
        for (int i = 0; i < business_result.length; i++)
            business_result[i] = new Integer(src.business_result[i]);

        image_width = src.image_width;
        image_height = src.image_height;

        image_rgb = new int[src.image_rgb.length];
        System.arraycopy(src.image_rgb, 0, this.image_rgb,0,this.image_rgb.length);
    }

    //解析SDK返回的整型数组，字段按顺序排列，后面的字段可缺省
    public DlibFace68Points(int[] data)
    {
        // Mandatory head: status, focus l,t,r,b, then n and n×4 rect values, m and m×4, q and q
        // scores, k and k scores, rect_type, small_rect l,t,r,b, and t with t timings; e.g. one
        // small rect and all other counts 0 needs 1+4+1+4+1+1+1+1+4+1 = 19 values, leaving len 0
        // so parsing returns at the large_rect check.
        init();
        // A null array, or one with fewer than 5 values, returns here with every field left at the
        // defaults set by init().
        int len = data == null ? 0 : data.length;
        int pos = 0;
        if (data == null || len < 5) return;

        // len counts the values not yet consumed, and each step subtracts what it reads so the
        // later len checks can tell whether an optional section is present; the head up to
        // face_time_ms is read without such checks, so a shorter array throws
        // ArrayIndexOutOfBoundsException.
        len -= 1; license_status = data[pos++];
        // pos is 1 here, so data[2], data[3] and data[4] are the same values as data[pos + 1]
        // through data[pos + 3].
        len -= 4; focus_rect = new Rect(data[pos], data[2], data[3], data[4]); pos += 4;

        // Each count value sizes its array before the elements are read; a zero count yields an
        // empty array and consumes nothing more, and a negative count throws
        // NegativeArraySizeException.
        len -= 1; small_rects = new Rect[data[pos++]];
        for (int i = 0; i < small_rects.length; i++) {
            len -= 4; small_rects[i] = new Rect(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]); pos += 4;
        }

        len -= 1; intersect_rects = new Rect[data[pos++]];
        for (int i = 0; i < intersect_rects.length; i++) {
            len -= 4; intersect_rects[i] = new Rect(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]); pos += 4;
        }

        len -= 1; qualitys = new int[data[pos++]];
        for (int i = 0; i < qualitys.length; i++) { len -= 1; qualitys[i] = data[pos++]; }
        len -= 1; ious = new int[data[pos++]];
        for (int i = 0; i < ious.length; i++) { len -= 1; ious[i] = data[pos++]; }
        len -= 1; rect_type = data[pos++];

        len -= 4; small_rect = new Rect(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]); pos += 4;

        len -= 1; face_time_ms = new int[data[pos++]];
        len -= face_time_ms.length;
        for (int i = 0; i < face_time_ms.length; i++)
            face_time_ms[i] = data[pos + i];
        pos += face_time_ms.length;

        if (len < 4) return;
        len -= 4; large_rect = new Rect(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]); pos += 4;
        // This check covers both the boundary flag and the point count after it; the point pairs
        // themselves are read without a length check.
        if (len < 2) return;
        // Any nonzero value counts as over the boundary.
        len -= 1; large_over_boundary = data[pos++] != 0;

        // Points are stored as x,y pairs, so point i reads data[pos + 2i] and data[pos + 2i + 1];
        // e.g. with pos 30, point 2 takes data[34] and data[35].
        int point_count = data[pos++]; len -= 1;
        for (int i = 0; i < point_count; i++)
            points68.add(new Point(data[i * 2 + pos],data[i * 2 + pos + 1]));
        len -= point_count * 2; pos += point_count * 2;

        if (len < 3) return;
        // Each optional block returns early when fewer values remain than it needs, so when the
        // data stops before the pose block has_euler_angle() stays false and the Boolean flags
        // stay null.
        roll = data[pos]; yaw = data[pos + 1]; pitch = data[pos + 2]; len -= 3; pos += 3;
        if (len < 3) return;
        // These flags are true only for the exact value 1; any other nonzero value reads false,
        // unlike large_over_boundary.
        is_yaw = data[pos] == 1; yaw_min = data[pos + 1]; yaw_max = data[pos + 2]; len -= 3; pos += 3;
        if (len < 3) return;
        is_pitch = data[pos] == 1; pitch_min = data[pos + 1]; pitch_max = data[pos + 2]; len -= 3; pos += 3;

        if (len < 5) return;
        is_mouth_open_close = data[pos] == 1;
        is_mouth_open = data[pos + 1] == 1;
        is_mouth_close = data[pos + 2] == 1;
        mouth_min = data[pos + 3]; mouth_max = data[pos + 4];
        len -= 5; pos += 5;

        if (len < 3) return;
        genuine_true_count = data[pos];
        genuine_false_count = data[pos + 1];
        is_genuine = data[pos + 2] == 1;
        len -= 3; pos += 3;

        if (len < 3) return;
        photo0 = data[pos];
        photo1 = data[pos + 1];
        photo2 = data[pos + 2];
        len -= 3; pos += 3;

        // From here on nothing checks len: three blur triples (9 values), three results, 16
        // similarity ids, 16 business results and width and height need 9+3+16+16+2 = 46 values
        // after the photo triple.
        for (int i = 0; i < blur.length; i++) {
            blur[i].photo0 = data[pos];
            blur[i].photo1 = data[pos + 1];
            blur[i].photo2 = data[pos + 2];
            len -= 3; pos += 3;
        }

        qulity_result = data[pos]; len -= 1; pos += 1;
        check_distance_result = data[pos]; len -= 1; pos += 1;
        similarity_result = data[pos]; len -= 1; pos += 1;
        similarity_ids = new Integer[16];
        for (int i = 0; i < 16; i++) similarity_ids[i] = data[pos + i];
        len -= 16; pos += 16;
        business_result = new Integer[16];
        for (int i = 0; i < 16; i++) business_result[i] = data[pos + i];
        len -= 16; pos += 16;

        image_width = data[pos]; image_height = data[pos + 1];
        len -= 2; pos += 2;

        // The pixel block is optional: a size value followed by that many ints, and a size of 0
        // leaves image_rgb empty.
        if (len < 1) return;
        int size = data[pos]; len -= 1; pos += 1;
        image_rgb = new int[size];
        if (size > 0) System.arraycopy(data, pos, this.image_rgb,0,this.image_rgb.length);
        len -= this.image_rgb.length; pos += this.image_rgb.length;
    }

    /**
     * Each Rect is copied into a new object, so the result shares no rectangle with src.
     */
    public static Rect[] clone(final Rect[] src) {
        Rect[] ret = new Rect[src.length];
        for (int i = 0; i< src.length; i++)
            ret[i] = new Rect(src[i]);
        return ret;
    }

    /**
     * Element-by-element copy; an empty input gives an empty array.
     */
    public static int[] clone(final int[] src) {
        int[] ret = new int[src.length];
        for (int i = 0; i< src.length; i++)
            ret[i] = src[i];
        return ret;
    }

    /**
     * Returns a copy with every rectangle except focus_rect, and every point, divided by scale and
     * truncated toward zero; e.g. scale 2 maps left 101 to 50, while this object keeps its values.
     */
    public DlibFace68Points scale(float scale) {
        DlibFace68Points ret = new DlibFace68Points(this);
        scale_rect(scale, ret.small_rect);
        scale_rect(scale, ret.small_rects);
        scale_rect(scale, ret.intersect_rects);
        scale_rect(scale, ret.large_rect);
        // The loop bound uses this object's point count, which equals ret's because the copy
        // constructor copied every point.
        for (int i = 0; i < points68.size(); i++) {
            ret.points68.get(i).x = (int)(ret.points68.get(i).x/ scale);
            ret.points68.get(i).y = (int)(ret.points68.get(i).y/ scale);
        }
        return ret;
    }

    private static void scale_rect(float scale, Rect[] r_arr) {
        for (int i = 0; i < r_arr.length; i++)
            scale_rect(scale, r_arr[i]);
    }
    private static void scale_rect(float scale, Rect r) {
        r.left = (int)(r.left / scale);
        r.top = (int)(r.top / scale);
        r.right = (int)(r.right / scale);
        r.bottom = (int)(r.bottom / scale);
    }

    /**
     * Sets the defaults that a short data array leaves in place: -1 for the result and comparison
     * fields, three fresh blur entries and a 116-entry timing array. Both constructors call it
     * first so that later assignments and copy loops have targets.
     */
    void init() {
        qulity_result = new Integer(-1);
        check_distance_result = new Integer(-1);

        similarity_result = -1;
        similarity_ids = new Integer[16];
        for (int i = 0; i < similarity_ids.length; i++) similarity_ids[i] = -1;
        business_result = new Integer[16];
        for (int i = 0; i < business_result.length; i++) business_result[i] = new Integer(-1);

        blur = new MyCaffeResult[3];
        for (int i = 0; i < 3; i++)
            blur[i] = new MyCaffeResult();

        face_time_ms = new int[116];
        for (int i = 0; i < face_time_ms.length; i++)
            face_time_ms[0] = 0;
    }

    /**
     * Returns a copy, so callers cannot move the stored rectangle.
     */
    Rect face()
    {
        return new Rect(small_rect);
    }

    Rect[] faces()
    {
        return clone(small_rects);
    }

    Rect face_large()
    {
        return new Rect(large_rect);
    }

    /**
     * True only after the pose block was parsed or copied; roll(), yaw() and pitch() unbox their
     * Integer fields and throw NullPointerException while this is false.
     */
    public boolean has_euler_angle() {
        return roll != null;
    }

    private Integer roll;
    private Integer yaw;
    private Integer pitch;
    private Boolean is_yaw;
    private int yaw_min;
    private int yaw_max;

    public int roll() { return roll; }
    public int yaw() { return yaw; }
    public int pitch() { return pitch; }

    /**
     * The Boolean flags stay null until they are parsed, and these accessors turn null into false.
     */
    public boolean is_yaw() { return is_yaw == null ? false : is_yaw; }
    public int yaw_min() {
        return yaw_min;
    }
    public int yaw_max() {
        return yaw_max;
    }

    private Boolean is_pitch;
    private int pitch_min;
    private int pitch_max;
    public boolean is_pitch() { return is_pitch == null ? false : is_pitch; }
    public int pitch_min() {
        return pitch_min;
    }
    public int pitch_max() {
        return pitch_max;
    }

    private Boolean is_mouth_open_close;
    private Boolean is_mouth_open;
    private Boolean is_mouth_close;
    public boolean is_mouth_open_close() { return is_mouth_open_close == null ? false : is_mouth_open_close; }
    public boolean is_mouth_open() { return is_mouth_open == null ? false : is_mouth_open; }
    public boolean is_mouth_close() { return is_mouth_close == null ? false : is_mouth_close; }

    private int mouth_min;
    private int mouth_max;
    public int mouth_max() {
        return mouth_max;
    }
    public int mouth_min() {
        return mouth_min;
    }

    /****************************** 活体检测 **********************************/
    public int genuine_true_count;
    public int genuine_false_count;
    public boolean is_genuine;
    /**
     * The field is a primitive boolean, so the boxed value returned is never null.
     */
    public Boolean is_genuine() { return is_genuine; }
    /**
     * Sticky OR: once the flag is true, passing false leaves it true; only a direct write to the
     * public field clears it.
     */
    public void set_is_genuine(boolean b) {
        is_genuine = b || this.is_genuine;
    }

    /****************************** 质量控制 **********************************/
    public Integer qulity_result;

    /**
     * Three entries created by init(); the parser fills photo0, photo1 and photo2 of each in
     * order, right after the top-level photo triple.
     */
    public MyCaffeResult[] blur;

    /****************************** 距离检测 **********************************/
    public Integer check_distance_result;

    public float image_scale;

    /****************************** 人脸比对 **********************************/
    public Integer similarity_result;
    public Integer[] business_result;
    /**
     * Holds 16 entries after init() or parsing; the copy constructor fills this array index by
     * index, so src needs at least 16.
     */
    public Integer[] similarity_ids;

    /****************************** 图片数据 **********************************/
    public int image_width;
    public int image_height;
    /**
     * Its length comes from the size value in the data, separate from image_width and
     * image_height.
     */
    public int[] image_rgb = new int[0];

    public int x(int i) {
        return points68.get(i).x;
    }

    public int y(int i) {
        return points68.get(i).y;
    }

    /**
     * Returns the stored Point itself, so a caller's changes alter this result.
     */
    public Point point(int i) {
        return points68.get(i);
    }

    public int point_count() {
        return points68.size();
    }

    /**
     * Appends the stored Point objects themselves, not copies, to ret and returns how many were
     * added.
     */
    public int point_clone(ArrayList<Point> ret) {
        ret.addAll(points68);
        return points68.size();
    }

    public void dump() {
        Log.i(TAG, to_string());
    }

    /**
     * Needs at least one entry in face_time_ms; the mouth flags print as three adjacent digits,
     * e.g. 100 when only the open-close flag is set.
     */
    public String to_string() {
        StringBuilder s = new StringBuilder();
        s.append("face time=").append(face_time_ms[0]).append(",");
        s.append("is_genuine=").append(is_genuine()).append(",");
        s.append("photo=").append(photo0).append("/").append(photo1).append("/").append(photo2).append("; ");
        s.append("pitch = ").append(is_pitch() ? 1: 0).append(",").append(pitch_min()).append(",").append(pitch_max()).append(";");
        s.append("mouth: ").append(is_mouth_open_close()? 1: 0)
                .append(is_mouth_open() ? 1: 0)
                .append(is_mouth_close() ? 1: 0)
                .append(" ")
                .append(mouth_min())
                .append(",")
                .append(mouth_max())
                .append(";");
        return s.toString();
    }

    //附加耗时位于face_time_ms[17..21]
    public static String get_model_addition_time_string(LiveDetectorResult r) {
        // Prints face_time_ms from index SDK_MODEL_TIME_COUNT + 1 through 21 inclusive, each
        // followed by a comma, so the timing array needs at least 22 entries.
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT + 1; i <= 21; ++i) {
            sb.append(String.format("%d,", r.points.face_time_ms[i]));
        }
        sb.append(']');
        return sb.toString();
    }

    public static String get_model_time_string_all(LiveDetectorResult r) {
        // One name=value ms pair per slot below SDK_MODEL_TIME_COUNT, with names and values both
        // taken from DlibFaceDetectModelTime.
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < DlibFaceDetectModelTime.SDK_MODEL_TIME_COUNT; i++) {
            ret.append(DlibFaceDetectModelTime.to_desc(i)).append("=")
                    .append(DlibFaceDetectModelTime.get_time(r.points.face_time_ms, i)).append("ms,");
        }
        return ret.toString();
    }

    //可读的时间监测信息
    public static String get_model_time_string(LiveDetectorResult r) {
        // Combines four of the per-stage getters below; each getter only passes
        // r.points.face_time_ms to the matching DlibFaceDetectModelTime method.
        String s = "";
        s += String.format("人脸检测: %dms,", get_model_time_opencv_haar(r));
        s += String.format("质量控制: %dms,", get_model_time_quality(r));
        s += String.format("活体检测: %dms,", get_model_time_genuine(r));
        s += String.format("前端总耗时: %dms,", get_model_time_total(r));
        return s;
    }

    public static int get_model_time_total(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_total(r.points.face_time_ms);
    }

    public static int get_model_time_opencv_haar(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_opencv_haar(r.points.face_time_ms);
    }

    public static int get_model_time_face_cnn(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_face_cnn(r.points.face_time_ms);
    }

    public static int get_model_time_landmark(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_landmark(r.points.face_time_ms);
    }

    public static int get_model_time_quality(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_quality(r.points.face_time_ms);
    }

    public static int get_model_time_genuine(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_genuine(r.points.face_time_ms);
    }

    public static int get_model_time_genuine_red(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_genuine_red(r.points.face_time_ms);
    }

    public static int get_model_time_similarity(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_similarity(r.points.face_time_ms);
    }

    public static int get_model_time_tvm(LiveDetectorResult r) {
        return DlibFaceDetectModelTime.get_tvm(r.points.face_time_ms);
    }
}
