/*
 * Wraps a native face-analysis library, which is loaded when the class initialises. Named settings
 * go to the library through `csetconfig`, are read back through `cgetconfig`, and detection runs
 * through `cdetectface`. `detect_face` turns the request bitmaps into downscaled ARGB pixel arrays
 * and scales the focus rectangle to match. It then calls native code, wraps the returned ints in
 * `DlibFace68Points`, and logs a one-line summary of timings and results. `draw_face` paints a
 * result onto a copy of a bitmap and keeps running counts across calls. `init` stores the data
 * path, version and temp directory before its first native detection call, and the static scale
 * settings are shared by every instance and overwritten by each `detect_face`.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DlibFaceDetector {

    /**
     * Log tag for the `Log.i` and `Log.e` calls in this class.
     */
    static final String TAG = "DFD";
    static final boolean FACE_DETECT_TIME_LOG = true;
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static String VERSION_KEY = "version";
    public static String MODEL_ID_KEY = "model_id";
    public static String DETECT_VALUE_ENABLE = "1";
    public static String DETECT_VALUE_DISABLE = "0";
    public static String DETECT_GENUINE_MIN_KEY = "detectgenuine_min";
    public static String DETECT_GENUINE_PIC_COUNT_KEY = "detectgenuine_pic_count";
    public static String DETECT_GENUINE_PERCENT_KEY = "detectgenuine_pic_percent";
    public static String DETECT_GENUINE_VALID_SECONDS_KEY = "detectgenuine_timeout";
    public static String DETECT_GENUINE_USE_SMALL_FACE_KEY = "detectgenuine_usesmallface";
    public static String TPAIFACE_LOG_ENABLE_KEY = "TPAIFACE_LOG_ENABLE";
    public static String SAVE_JPG_WHEN_NOT_GENUINE_KEY = "SAVE_JPG_WHEN_NOT_GENUINE";
    public static String SAVE_JPG_WHEN_IS_GENUINE_KEY = "SAVE_JPG_WHEN_IS_GENUINE";

    /**
     * Both values are static, so every instance shares them, and each `detect_face` overwrites
     * them from its request before any bitmap is scaled.
     */
    public static boolean SCALE_ENABLE = true;
    public static int m_model_image_width = 320;

    static {
        // Runs once when the class loads; if the library is missing, class initialisation fails
        // with `UnsatisfiedLinkError` before any native method can be reached.
        System.loadLibrary("tpaiface_v1908");
    }
    /**
     * Cached temp directory path; it stays null until `getTempLibFilePath` succeeds, so a failed
     * attempt is retried on the next call.
     */
    public static String temp_path = null;

    /**
     * Running counters and the last Euler angles, updated only by `draw_face` and kept for the
     * life of the instance.
     */
    int detect_count;
    int euler_pitch;
    int euler_roll;
    int euler_yaw;
    int face_count;
    int mouth_count;
    int pitch_count;
    int yaw_count;

    public static String get_version() {
        return String.format("%d.%d.%d", 1, 0, 190814);
    }

    public static String get_build_time() {
        return BuildDate.BUILD_DATE;
    }

    public static String get_abi() {
        return android.os.Build.CPU_ABI;
    }

    /**
     * A `labelRes` of 0 means the label is not a resource, so the literal label is used instead of
     * a string lookup.
     */
    static public String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    static public String build_title(Context c) {
        return String.format(
                String.format("%s - %s - %s - %s", get_abi(), get_version(), DlibFaceDetector.getApplicationName(c), get_build_time()));
    }

    /**
     * Fills a `DlibFaceDetectorImageBytes` with the bitmap's pixels, reusing `pixels` when it is
     * large enough. With scaling on, a 640x480 bitmap at width 320 gives scale 320/640 = 0.5 and a
     * 320x240 copy. `rgb_w` and `rgb_h` keep the original 640x480, while `width` and `height` end
     * up as the scaled size.
     */
    static DlibFaceDetectorImageBytes build_image_bytes(Bitmap bmp,int pixels_len,int[] pixels) {
        DlibFaceDetectorImageBytes ret = new DlibFaceDetectorImageBytes();

        ret.m_image_rgb_pixels_len = pixels_len;
        ret.m_image_rgb_pixels = pixels;

        // The longer side is mapped to `m_model_image_width`, so the aspect ratio is kept
        // whichever side is longer.
        ret.scale=m_model_image_width*1.0f/ Math.max(bmp.getHeight(),bmp.getWidth());
        if(!SCALE_ENABLE) {
            ret.scale=1.0f;
        }
        ret.width = bmp.getWidth();
        ret.height = bmp.getHeight();
        ret.rgb_w = ret.width;
        ret.rgb_h = ret.height;
        ret.scale_width = (int)(ret.width*ret.scale);
        ret.scale_height = (int)(ret.height*ret.scale);

        // The buffer is sized for the larger of the original and scaled pixel counts (307200
        // versus 76800 in the 640x480 example), so it fits whether or not scaling is on.
        int len=Math.max(ret.width*ret.height,ret.scale_width *ret.scale_height);
        if(ret.m_image_rgb_pixels_len < len)
        {
            ret.m_image_rgb_pixels_len = len;
            ret.m_image_rgb_pixels = new int[len];
        }
        Bitmap resize_imageRGB;
        if(SCALE_ENABLE) {
            resize_imageRGB = Bitmap.createScaledBitmap(bmp, ret.scale_width, ret.scale_height, false);
        }
        else
        {
            resize_imageRGB = bmp;
        }
        // The dimensions are reread from the bitmap actually used, so `getPixels` and the native
        // call get the stride and size of the real pixel data.
        ret.scale_width =ret.width=resize_imageRGB.getWidth();
        ret.scale_height =ret.height=resize_imageRGB.getHeight();
        resize_imageRGB.getPixels(ret.m_image_rgb_pixels, 0, ret.scale_width, 0, 0, ret.scale_width, ret.scale_height);
        // Only a scaled copy is recycled, so the caller's bitmap stays usable; the identity check
        // also covers `createScaledBitmap` handing back the source itself.
        if(resize_imageRGB!=bmp)
            resize_imageRGB.recycle();
        return ret;
    }
    /**
     * Pixel buffers for the first and second image, kept between calls so repeated detections
     * reuse the same arrays and only grow them.
     */
    int[] m_image_rgb_pixels;
    int m_image_rgb_pixels_len;
    int[] m_image_rgb_pixels2;
    int m_image_rgb_pixels_len2;

    /**
     * Result of the most recent `detect_face`.
     */
    DlibFace68Points m_points;

    /**
     * Runs one native detection for the request and returns the parsed points. Side effects: it
     * changes the static scale settings and the cached buffers, and logs a summary. An RGB bitmap
     * takes precedence over `image_path`; the path is only GBK-encoded and passed when no bitmap
     * is given. If encoding fails, an empty byte array is sent instead.
     */
    public DlibFace68Points detect_face(LiveDetectorRequest ldr)
    {
        byte[] image_path = new byte[0];
        SCALE_ENABLE = ldr.scale_enable;
        m_model_image_width = ldr.scale_image_width;

        DlibFaceDetectorImageBytes img=new DlibFaceDetectorImageBytes();
        if(ldr.image_rgb!=null) {
            img = build_image_bytes(ldr.image_rgb,m_image_rgb_pixels_len,m_image_rgb_pixels);
            m_image_rgb_pixels_len = img.m_image_rgb_pixels_len;
            m_image_rgb_pixels = img.m_image_rgb_pixels;
        }
        else if(ldr.image_path!=null) {
            try {
                image_path = ldr.image_path.getBytes("gbk");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        DlibFaceDetectorImageBytes img2=new DlibFaceDetectorImageBytes();
        if(ldr.image_rgb2!=null) {
            img2 = build_image_bytes(ldr.image_rgb2,m_image_rgb_pixels_len2,m_image_rgb_pixels2);
            m_image_rgb_pixels_len2 = img2.m_image_rgb_pixels_len;
            m_image_rgb_pixels2 = img2.m_image_rgb_pixels;
        }
        byte[] caption_list = new byte[0];
        try {
            caption_list = ldr.caption_list.getBytes("gbk");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // `endTime` is wall-clock time taken before the native call, while `passed` measures the
        // native call and result parsing with `TPClock`.
        long endTime = System.currentTimeMillis();
        long begin = TPClock.getclock();
        // The native side takes height before width. The focus rectangle is multiplied by
        // `img.scale` into scaled-image coordinates, e.g. a left edge of 100 at scale 0.5 becomes
        // 50.
        int[] result = cdetectface(ldr.action_id,ldr.rotate?1:0,img.m_image_rgb_pixels, img.height,img.width, image_path,img2.m_image_rgb_pixels,img2.height,img2.width,(int)(ldr.focus_rect.left*img.scale),(int)(ldr.focus_rect.top*img.scale),(int)(ldr.focus_rect.right*img.scale),(int)(ldr.focus_rect.bottom*img.scale),caption_list);
        m_points=new DlibFace68Points(result).scale(img.scale);
        m_points.endTime = endTime;
        m_points.image_scale = img.scale;
        Long passed = TPClock.getclock() - begin;
        // Each `is_*_enabled` check here is a separate native config lookup, made at the moment
        // the summary is built.
        String s_genuine = get_genuine_string(m_points,is_genuine_enabled());
        Rect s = m_points.small_rect;
        Rect l = m_points.large_rect;
        String rect = String.format(", small face[%d] = [%d,%d,%d,%d], large face = [%d,%d,%d,%d] %s", m_points.small_rects.length, s.left, s.top, s.right, s.bottom,l.left, l.top, l.right, l.bottom, m_points.large_over_boundary ? "o" : "");
        if(m_points.qualitys.length>0) {
            rect += String.format(",face_quality[0]=%d", m_points.qualitys[0]);
        }
        if(m_points.ious.length>0) {
            rect += String.format(",iou[0]=%d", m_points.ious[0]);
        }
        // A `rect_type` of -1 keeps the default label, 0 and 1 get their own labels, and any other
        // value is logged with its number.
        String s_rect_type="未知";
            switch (m_points.rect_type) {
                case -1:    break;
                case 0: s_rect_type="反面"; break;
                case 1: s_rect_type="正面"; break;
                default:s_rect_type=String.format("Unknown rect_type:%d", m_points.rect_type); break;
            }
        rect += String.format(",idcard=%s", s_rect_type);
        String genuine = String.format("g=%s/%d/%d/%dt%df%d",s_genuine,m_points.photo0,m_points.photo1,m_points.photo2,m_points.genuine_true_count,m_points.genuine_false_count);
        String blur="";
        for (int i = 0; i < m_points.blur.length; i++) {
            blur += String.format(" b%d=%d/%d/%d",i+1,m_points.blur[i].photo0,m_points.blur[i].photo1,m_points.blur[i].photo2);
        }
        // With genuine detection off, the detailed genuine string built above is replaced by a
        // short marker.
        if(!is_genuine_enabled()) genuine = "i:N";
        String msg = String.format("face detect time = "+passed.toString()+"(总), face time=%d-%dms(人脸框)", DlibFaceDetectModelTime.get_opencv_haar(m_points.face_time_ms), DlibFaceDetectModelTime.get_face_cnn(m_points.face_time_ms));
        if(is_landmark_enabled())
        {
            msg += String.format(",68points=%d", DlibFaceDetectModelTime.get_landmark(m_points.face_time_ms));
        }
        if(is_genuine_enabled())
        {
            msg += String.format(",genuine=%d", DlibFaceDetectModelTime.get_genuine(m_points.face_time_ms));
        }
        if(is_quality_enabled())
        {
            msg += String.format(",quality=%d", DlibFaceDetectModelTime.get_quality(m_points.face_time_ms));
        }
        if(is_face_recognize_tf_enabled())
        {
            msg += String.format(",recog=%d", DlibFaceDetectModelTime.get_face_recognize_tf(m_points.face_time_ms));
        }
        msg+="\n";
        msg+= String.format(", distance = %d", m_points.check_distance_result.intValue());
        if (m_points.license_status != 0) {
            msg += String.format(", license_status=%d", m_points.license_status);
        }
        // Pose flags, blur values, sizes and face rectangles are only logged when the small face
        // rectangle is wider than 5 pixels.
        if(s.width()>5) {
            msg += String.format(", y=%d m=%d p=%d "+genuine+blur+", size = %dX%d, scale = %dX%d",
                    m_points.is_yaw() ? 1 : 0,
                    m_points.is_mouth_open_close() ? 1 : 0,
                    m_points.is_pitch() ? 1 : 0,
                    img.rgb_w, img.rgb_h, img.scale_width, img.scale_height);
            msg += rect;
        }
        msg += String.format(", quality = %d", m_points.qulity_result.intValue());
        String msg1 = ", similarity=" + DlibFaceDetectResult.get_message(m_points.similarity_result);
        msg1 += "[";
        // Exactly the first five similarity ids are logged, so `similarity_ids` must hold at least
        // five entries.
        for (int i = 0; i < 5; i++) {
            Integer j = m_points.similarity_ids[i];
            msg1 += j.toString();
            msg1 += ",";
        }
        msg1 += "]";
        msg += msg1;

        msg1 = ",business result=[";
        for (int i = 0; i < 1; i++) {
            msg1 += DlibFaceDetectResult.get_message(m_points.business_result[i]);
            msg1 += ",";
        }
        msg1 += "]";
        msg += msg1;

        {
            Log.i(TAG, msg);
        }
        return m_points;
    }

    /**
     * Builds a compact status tag: "id" when genuine detection is off, otherwise the genuine flag,
     * `photo2` divided by 1000, and the true and false counts. For example, 3 true and 1 false
     * gives "t3f1p75", since 100*3/4 = 75. The percentage is skipped when both counts are zero,
     * which avoids dividing by zero.
     */
    static String get_genuine_string(DlibFace68Points points,boolean detect_genuine_enabled) {
        String ret;
        boolean show_count = true;
        if(!detect_genuine_enabled) ret="id";
        else {
            ret = "i" + String.valueOf(points.is_genuine ? 1 : 0) + "c" + String.valueOf(points.photo2 / 1000);
            if (show_count) {
                ret += "t" + String.valueOf(points.genuine_true_count) + "f" + String.valueOf(points.genuine_false_count);
                if (points.genuine_true_count > 0 || points.genuine_false_count > 0) {
                    int per = (int) (100.0 * points.genuine_true_count / (points.genuine_false_count + points.genuine_true_count));
                    ret += "p" + String.valueOf(per);
                }
            }
        }
        return ret;
    }
    /**
     * Returns an annotated copy of `src_rgb`, or null when it is null, so the source bitmap is
     * never drawn on. Faces are drawn in red and the large rectangle in blue. Instance counters
     * advance on every call: `detect_count` always, the face, yaw and pitch counts only for
     * 68-point results, and the mouth count when the mouth check passes.
     */
    public Bitmap draw_face(Bitmap src_rgb,DlibFace68Points points, int text_height) {

        Bitmap ret = null;
        if(src_rgb==null)
            return ret;

        ret = src_rgb.copy(src_rgb.getConfig(), true);

        Canvas canvas = new Canvas(ret);

        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setStrokeWidth(3);
        p.setTextSize(text_height);
        p.setStyle(Paint.Style.STROKE);
        for (Rect rect : points.faces()) {
            canvas.drawRect(rect, p);
        }

        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawRect(points.large_rect, p);

        p.setStyle(Paint.Style.FILL);
        int text_x = 5;
        // With `text_height` 20, the count line sits at y=50 and the pitch, mouth and yaw lines
        // follow at 70, 90 and 110.
        int text_y = (int)(2.5 * text_height);
    if(points.has_euler_angle()) {
        if(points.point_count()==68) {
            face_count++;
            DrawFace68Points dp = new DrawFace68Points();
            dp.draw_68pionts(canvas, ret, points);
            // The angles are only refreshed for 68-point results with Euler data, so other frames
            // show the last stored angles.
            euler_roll = points.roll();
            euler_yaw = points.yaw();
            euler_pitch = points.pitch();
            if (points.is_yaw()) yaw_count++;
            if (points.is_pitch()) pitch_count++;
        }
    }
        // Angles are shown divided by 10 and roll divided by 1000 with two decimals, e.g. a yaw of
        // 253 is shown as 25.
        int i_pitch = (int)(euler_pitch/10.0);
        int i_pitch_min = points.pitch_min()/10;
        int i_pitch_max = points.pitch_max()/10;
        String s_pitch = String.format("点头p:%d %d %d",i_pitch,i_pitch_min,i_pitch_max);
        String rz =String.format("rz:%3.2f", euler_roll / 1000.0);
        String s_mouth = String.format("张嘴m:%d %d",points.mouth_min(), points.mouth_max());

        int i_yaw = (int)(euler_yaw/10.0);
        int i_yaw_min = points.yaw_min()/10;
        int i_yaw_max = points.yaw_max()/10;
        String s_yaw = String.format("扭头y:%d %d %d",i_yaw,i_yaw_min,i_yaw_max);

        canvas.drawText(s_pitch, text_x, text_y+text_height, p);
        canvas.drawText(s_mouth, text_x, text_y+text_height*2, p);
        canvas.drawText(s_yaw, text_x, text_y+text_height*3, p);

        if(points.is_mouth_open_close())
            mouth_count++;

        String s_genuine = get_genuine_string(points,is_genuine_enabled());

        // `detect_count` is post-incremented, so the first drawn frame shows d0.
        String s_count = String.format("%s p%d m%d y%d f%d d%d", s_genuine,pitch_count,mouth_count,yaw_count,face_count,detect_count++);
        canvas.drawText(s_count, text_x, text_y, p);

        return ret;
    }
    /**
     * Finds the system temp directory by creating and deleting a temp file, then creates a
     * `tpaiface_demo` subdirectory beside it. The path is cached in `temp_path`, and an empty
     * string is returned on any failure.
     */
    public static String getTempLibFilePath() {
        String ret="";
        try {
            if (temp_path != null) {
                ret = temp_path;
            } else {
                File tempFile = File.createTempFile("tpaiface_demo_", "");
                if (!tempFile.delete()) {
                    throw new IOException("Couldn't delete directory " + tempFile.getAbsolutePath());
                }

                String tempFilename = tempFile.getParent();
                tempFilename = tempFilename + File.separator;
                tempFilename = tempFilename + "tpaiface_demo";
                File tempDir = new File(tempFilename);
                if (!tempDir.exists() && !tempDir.mkdir()) {
                    throw new IOException("Couldn't create directory " + tempDir.getAbsolutePath());
                }
                temp_path = tempDir.getAbsolutePath();
                ret = temp_path;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Steps run in order: the config values are stored, logging is set up under the data path, and
     * then action -1 is sent to the native side with no image. The local `temp_path` shadows the
     * static field but holds the same cached value. Always returns 0; encoding failures propagate
     * from `set_config`.
     */
    public int init(String ver,String aiface_dat_path) throws UnsupportedEncodingException {

        String temp_path = getTempLibFilePath();
        set_config("aiface_dat_path",aiface_dat_path);
        set_config("version",ver);
        set_config("TVM_TEMP_DIR",temp_path);
        TPLog.create(aiface_dat_path);
        TPLog.log("tpaiface started");
        cdetectface(-1,0,null, 0,0,null,null,0,0,0,0,0,0,null);
        return 0;
    }
    /**
     * Sends the integer as its decimal string, so both overloads store text.
     */
    static public void set_config(String name,int i) throws UnsupportedEncodingException {
        set_config(name,String.valueOf(i));
    }

    /**
     * Null names or values are sent as empty byte arrays. A throwaway instance is created because
     * `csetconfig` is an instance native method; the type and index arguments are always 0.
     */
    static public void set_config(String name,String value) throws UnsupportedEncodingException {
        byte[] b_name = new byte[0];
        if(name!=null) {
            b_name = name.getBytes("gbk");
        }
        byte[] b_value = new byte[0];
        if(value!=null) {
            b_value = value.getBytes("gbk");
        }
        new DlibFaceDetector().csetconfig(b_name, b_value, 0, 0);
    }

    /**
     * Returns the native value for `name`, or `def` if GBK encoding is unsupported, because that
     * exception is swallowed.
     */
    public int getconfig(String name,int def) {
        try {
            byte[] b_name = new byte[0];
            if(name!=null) {
                b_name = name.getBytes("gbk");
            }
            def = cgetconfig(b_name,def);
        }
        catch (UnsupportedEncodingException e) {

        }
        return def;
    }
    void test_image(Bitmap bmp, int width, int height, int[] pixels)
    {
    }
    /**
     * Each missing permission triggers a request for all four permissions in
     * `PERMISSIONS_STORAGE`, all with `REQUEST_EXTERNAL_STORAGE` as the request code, so one call
     * can issue up to four requests.
     */
    public void myPermission(Activity activity) {

        int read_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (read_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        int write_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        int camera_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (camera_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        int internet_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        if (internet_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
    public static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.INTERNET"};

    public void test(Activity activity)
    {
        ctest();

    }
    /**
     * Each flag lookup passes a default of 0, so a key the native side does not report reads as
     * disabled, and any non-zero value reads as enabled.
     */
    public boolean is_opencv_haar_enabled() {
        int v = getconfig("OPENCV_HAAR_ENABLE",0);
        return v!=0;
    }

    public boolean is_face_cnn_enabled() {
        int v = getconfig("FACE_CNN_ENABLE",0);
        return v!=0;
    }
    public boolean is_genuine_enabled() {
        int v = getconfig("GENUINE_ENABLE",0);
        return v!=0;
    }
    public boolean is_genuine_red_enabled() {
        int v = getconfig("GENUINE_RED_ENABLE",0);
        return v!=0;
    }
    public boolean is_similarity_enabled() {
        int v = getconfig("SIMILARITY_ENABLE",0);
        return v!=0;
    }
    public boolean is_tvm_enabled() {
        int v = getconfig("TVM_ENABLE",0);
        return v!=0;
    }
    public boolean is_landmark_enabled() {
        int v = getconfig("LANDMARK_ENABLE",0);
        return v!=0;
    }
    public boolean is_quality_enabled() {
        int v = getconfig("QUALITY_ENABLE",0);
        return v!=0;
    }
    public boolean is_face_recognize_tf_enabled() {
        int v = getconfig("FACE_RECOGNIZE_TF_ENABLE",0);
        return v!=0;
    }
    /**
     * The flag is stored as "1" or "0" alongside the count; any exception is logged and not
     * rethrown.
     */
    public void set_similarity(boolean enable, int max_count) {
        try {
            set_config("SIMILARITY_ENABLE",enable?DETECT_VALUE_ENABLE:DETECT_VALUE_DISABLE);
            set_config("SIMILARITY_COUNT",String.valueOf(max_count));
        } catch(Exception ex) {
            Log.e(TAG, "ld init exception");
        }
    }
    /**
     * Sends the similarity reset action with no image data.
     */
    public void reset_similarity() {
        cdetectface(DlibFaceDetectScanActionID.ACTION_ID_SIMILARITY_RESET,0,null, 0,0,null,null,0,0,0,0,0,0,null);
    }
    /**
     * Uses a count of 5, the same number of `similarity_ids` that `detect_face` logs.
     */
    public void set_similarity_debug(boolean debug) {
        set_similarity(debug,5);
    }



    /**
     * Native entry points; `cdetectface` takes each image's height before its width, and its focus
     * coordinates are in scaled-image pixels.
     */
    native int[] cdetectface(int action_id, int rotate,int[] image_rgb_pixels, int image_height,int image_width,byte[] image_path,int[] image_rgb_pixels2, int image_height2,int image_width2,int focus_left,int focus_top,int focus_right,int focus_bottom,byte[] caption_list);
    native int cgetconfig(byte[] name, int def);
    native int[] csetconfig(byte[] name,byte[] value,int value_type,int value_index);
    native int[] ctest();
    native int[] cgetactionlist();
};
