/*
 * Wraps the native tpaiface_v1907 library for face detection, liveness and similarity checks on
 * Android. init must run first: it stores the model path, version and a temporary directory
 * through set_config, then makes one native detection call with action -1. detect_face then reads
 * a Bitmap into a reusable pixel buffer, or encodes an image path, calls cdetectface, wraps the
 * returned int array in DlibFace68Points and logs a summary line. draw_face paints such a result
 * onto a copy of the frame. The pixel buffer and per-frame counters are instance fields kept
 * across calls, and each is_*_enabled check reads the native configuration again on every call.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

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

/**
 * DLIB人脸活体识别模块
 */
public class DlibFaceDetector {
    /**
     * 版本号
     */
    public static  String VERSION_KEY = "version";
    /**
     * model ID号
     */
    public static  String MODEL_ID_KEY = "model_id";
    /**
     * 功能开关均用“1”开启功能用“0”关闭功能
     */
    public static  String DETECT_VALUE_ENABLE = "1";
    /**
     * These "1" and "0" strings are the values set_similarity writes for the enable flag.
     */
    public static  String DETECT_VALUE_DISABLE = "0";
    /**
     * 动作数,即最少开启的动作数
     */
    public static  String DETECT_GENUINE_MIN_KEY = "detectgenuine_min";
    /**
     * 每个动作识别的活体图片数量
     */
    public static  String DETECT_GENUINE_PIC_COUNT_KEY = "detectgenuine_pic_count";
    /**
     * 活体识别完成后的百分比
     */
    public static  String DETECT_GENUINE_PERCENT_KEY = "detectgenuine_pic_percent";
    /**
     * 活体过程的超时时间
     */
    public static  String DETECT_GENUINE_VALID_SECONDS_KEY = "detectgenuine_timeout";
    /**
     * 对小脸支持活体
     */
    public static  String DETECT_GENUINE_USE_SMALL_FACE_KEY = "detectgenuine_usesmallface";
    /**
     * 日志功能全局开关
     */
    public static  String TPAIFACE_LOG_ENABLE_KEY = "TPAIFACE_LOG_ENABLE";
    /**
     * 非活体时保存jpg图
     */
    public static  String SAVE_JPG_WHEN_NOT_GENUINE_KEY = "SAVE_JPG_WHEN_NOT_GENUINE";
    /**
     * 活体时保存jpg图
     */
    public static  String SAVE_JPG_WHEN_IS_GENUINE_KEY = "SAVE_JPG_WHEN_IS_GENUINE";
    /**
     * 保存灰度图
     */
    public static  String SAVE_JPG_GRAY = "SAVE_GRAY_JPG";
    /**
     * 保存caffe调试图
     */
    public static  String SAVE_JPG_CAFFE = "SAVE_JPG_CAFFE";
    /**
     * 测试图片路径
     */
    public static  String TEST_IMAGE_PATH = "TEST_IMAGE_PATH";
    /**
     * 缩放使能
     */
    public static  boolean SCALE_ENABLE = false;
    /**
     * 缩放使能时,图片长边缩放到此尺寸
     */
    public static int model_image_width = 640;


    final static String TAG = "DFD";
    static final boolean FACE_DETECT_TIME_LOG = true;

    // 加载tpaiface_v1907本地库
    static {
        // This runs once, when the class is first loaded; if the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and no native method can be used.
        System.loadLibrary("tpaiface_v1907");
    }

    /**
     * The pixel buffer is reused across detect_face calls and only ever grows;
     * image_rgb_pixels_len tracks its capacity, not the size of the current image.
     */
    int[] image_rgb_pixels;
    int image_rgb_pixels_len;
    DlibFace68Points m_points;
    /**
     * draw_face adds to these counters over the detector's lifetime, and nothing in this class
     * resets them.
     */
    int face_count;
    int yaw_count;
    int pitch_count;
    int mouth_count;
    /**
     * These hold the Euler angles from the last frame that had 68 points; draw_face keeps showing
     * them on frames that lack angles.
     */
    int euler_roll;
    int euler_yaw;
    int euler_pitch;
    int detect_count;

    /**
     * 获取版本号
     * 
     * @return 返回版本号
     */
    public static String get_version() {
        // This is a fixed string, "1.0.190723"; it is not read from the native library.
        return String.format("%d.%d.%d", 1, 0, 190723);
    }

    /**
     * 获取动态链接库的架构
     * 
     * @return 返回动态链接库架构
     */
    public static String get_abi() {
        return Build.CPU_ABI;
    }

    /**
     * 获取应用程序名称
     * 
     * @param context 当前应用程序的执行上下文
     * @return 返回应用程序名称
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label given as a plain string has labelRes 0, so nonLocalizedLabel is used; otherwise
        // the string resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * 构建主面板标题
     * 
     * @param c 当前应用程序的执行上下文
     * @return 返回主面板标题
     */
    public static String build_title(Context c) {
        // An example result is "arm64-v8a - 1.0.190723 - MyApp".
        return String.format("%s - %s - %s", get_abi(), get_version(), getApplicationName(c));
    }

    /**
     * 调用该方法，等同cdetectface
     * 
     * @param ldr LiveDectorRequest结构体
     * @return 返回包含检测的信息结构体
     */
    public DlibFace68Points detect_face(LiveDectorRequest ldr) {

        // 默认图片路径
        byte[] image_path = new byte[0];
        // 默认图片宽度
        int width = 0;
        // 默认图片高度
        int height = 0;
        // 原始图片宽度
        int rgb_w = 0;
        // 原始图片高度
        int rgb_h = 0;
        // 默认缩放后宽度
        int scale_width = 0;
        // 默认缩放后高度
        int scale_height = 0;
        // 定义一个缩放倍数
        float scale = 0.0f;
        // 传入图片的情况
        if (ldr.image_rgb != null)
        {
            // 计算缩放倍数
            scale = model_image_width * 1.0f / Math.max(ldr.image_rgb.getHeight(), ldr.image_rgb.getWidth());
            // The ratio computed above aims the longer side at model_image_width. With
            // SCALE_ENABLE off it is replaced by 1 and the frame is used at full size. With
            // scaling on, a 1280x720 frame gives 640/1280 = 0.5 and a 640x360 copy.
            if(SCALE_ENABLE == false)
            {
                // 默认不缩放
                scale = 1.0f;
            }
            // 获取当前宽
            width = ldr.image_rgb.getWidth();
            // 获取当前高
            height = ldr.image_rgb.getHeight();
            // 原始宽
            rgb_w = width;
            // 原始高
            rgb_h = height;
            // 计算更改后宽
            scale_width = (int)(width * scale);
            // 计算更改后高
            scale_height = (int)(height * scale);
            // 计算宽*高最大值
            int len = Math.max(width * height, scale_width * scale_height);
            // 当前像素缓冲区不足
            if ( image_rgb_pixels_len < len)
            {
                // 更新缓冲区长度
                image_rgb_pixels_len = len;
                // 创建一个RGB数组
                image_rgb_pixels = new int[len];
            }
            //  缩放
            Bitmap resize_imageRGB;
            // The buffer was sized to the larger of the original and scaled areas, so it fits
            // whichever bitmap is read next. With scaling on, createScaledBitmap makes a new
            // bitmap without filtering, since the last argument is false.
            if(SCALE_ENABLE == true)
            {
                // 生成缩放后的Bitmap对象
                resize_imageRGB =  Bitmap.createScaledBitmap(ldr.image_rgb, scale_width, scale_height, false);
            }
            else
            {
                // 不缩放
                resize_imageRGB = ldr.image_rgb ;
            }
            // Width and height are read again from the bitmap actually copied, so the sizes sent
            // to cdetectface match the pixel layout. getPixels uses width as the row stride, which
            // leaves the rows packed with no padding.
            width = resize_imageRGB.getWidth();
            height = resize_imageRGB.getHeight();
            resize_imageRGB.getPixels(image_rgb_pixels, 0, width, 0, 0, width, height);

            test_image(resize_imageRGB, width, height, image_rgb_pixels);
            // 释放资源
            if (resize_imageRGB != ldr.image_rgb) {
                // Only a bitmap created here is recycled; the caller's ldr.image_rgb is never
                // recycled.
                resize_imageRGB.recycle();
            }
        }
        // 传入图片路径的情况
        else if (ldr.image_path != null)
        {
            // No pixels are read on the path branch. Width and height stay 0, and cdetectface
            // receives whatever the shared buffer holds from an earlier call, or null if there was
            // none. If encoding fails, the exception is printed and the path stays an empty array;
            // the same happens when neither an image nor a path is given.
            try {
                // 转为Byte
                image_path = ldr.image_path.getBytes("gbk");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 获取当前时间
        long begin = TPClock.getclock();
        // 调用检测方法
        int[] result = cdetectface(ldr.action_id, ldr.rotate ? 1 : 0, image_rgb_pixels, height, width, image_path);
        // 创建检测结构体对象
        m_points = new DlibFace68Points(result).scale(scale);
        // 记录缩放倍数
        m_points.image_scale = scale;
        // 方法耗费时间
        Long passed = TPClock.getclock()  - begin;

        // Everything after this point only builds the log line, and m_points is not changed again
        // before it is returned. The native call above takes height before width and takes rotate
        // as 0 or 1.
        Rect s = m_points.small_rect;
        Rect l = m_points.large_rect;
        String s_genuine = get_genuine_string(m_points, is_genuine_enabled());
        // A trailing "o" marks large_over_boundary; the count in brackets is the number of small
        // face rectangles.
        String rect = String.format(", small face[%d] = [%d,%d,%d,%d], large face = [%d,%d,%d,%d] %s",
                m_points.small_rects.length,
                s.left, s.top, s.right, s.bottom,
                l.left, l.top, l.right, l.bottom,
                m_points.large_over_boundary ? "o" : "");

        // The format is "g=<genuine string>/photo0/photo1/photo2t<true count>f<false count>". It
        // is replaced by "i:N" below when genuine detection is off.
        String genuine = String.format("g=%s/%d/%d/%dt%df%d", s_genuine, m_points.photo0, m_points.photo1, m_points.photo2, m_points.genuine_true_count, m_points.genuine_false_count);
        String blur = "";
        // This appends one " bN=a/b/c" segment per blur entry, numbered from 1.
        for(int i = 0; i < m_points.blur.length; i ++){
            blur += String.format(" b%d=%d/%d/%d", i + 1, m_points.blur[i].photo0, m_points.blur[i].photo1, m_points.blur[i].photo2);
        }
        if(is_genuine_enabled() == false)
        {
            genuine = "i:N";
        }

        // The total time is joined into the format string rather than passed as an argument. The
        // per-model face-box times are extracted from face_time_ms by DlibFaceDetectModelTime.
        String msg1 = String.format("face detect time = " + passed.toString() + "(总), face time=%d-%dms(人脸框)",
                DlibFaceDetectModelTime.get_opencv_haar(m_points.face_time_ms),
                DlibFaceDetectModelTime.get_face_cnn(m_points.face_time_ms));
        // Each enabled check below calls getconfig, so building this line makes several native
        // configuration reads per frame.
        if(is_landmark_enabled()){
            msg1 += String.format(",68points=%d", DlibFaceDetectModelTime.get_landmark(m_points.face_time_ms));
        }
        if(is_genuine_enabled()){
            msg1 += String.format(",genuine=%d", DlibFaceDetectModelTime.get_genuine(m_points.face_time_ms));
        }
        if(is_quality_enabled()){
            msg1 += String.format(",quality=%d", DlibFaceDetectModelTime.get_quality(m_points.face_time_ms));
        }
        if(is_face_recognize_tf_enabled()){
            msg1 += String.format(",recog=%d",DlibFaceDetectModelTime.get_face_recognize_tf(m_points.face_time_ms));
        }
        msg1 += "\n";

        // 显示检测信息
        String msg = msg1;
        msg += String.format(", distance = %d",  m_points.check_distance_result);
        if(m_points.license_status != 0){
            msg += String.format(", license_status=%d", m_points.license_status);
        }
        // Gesture flags, sizes and rectangles are logged only when the small face rectangle is
        // wider than 5 pixels.
        if(s.width() > 5)
        {
            // "size" is the original frame and "scale" is the size actually sent to the native
            // call; genuine and blur are joined into the format string.
            String msg2 = String.format(", y=%d m=%d p=%d " + genuine + blur + ", size = %dX%d, scale = %dX%d",
                    m_points.is_yaw() ? 1 : 0,
                    m_points.is_mouth_open_close() ? 1 : 0,
                    m_points.is_pitch() ? 1 : 0,
                    rgb_w,
                    rgb_h,
                    width,
                    height);
            msg += msg2;
            msg += rect;
        }

        // 显示质量评估
        msg += String.format(", quality = %d", m_points.qulity_result);

        // 显示相似性检测
        String msg_similarity = String.format(", similarity=%s", DlibFaceDetectResult.get_message(m_points.similarity_result));
        msg_similarity += "[";
        // This reads exactly the first five similarity_ids, each followed by a comma, giving for
        // example "[3,0,0,0,0,]".
        for(int i = 0; i < 5; i ++)
        {
            Integer j = m_points.similarity_ids[i];
            msg_similarity += j.toString();
            msg_similarity += ",";
        }
        msg_similarity += "]";
        msg += msg_similarity;

        // 显示回调结果
        String msg_business = ",business result=[";
        // Only business_result[0] is logged.
        for(int i = 0; i < 1; i ++)
        {
            msg_business += DlibFaceDetectResult.get_message(m_points.business_result[i]);
            msg_business+= ",";
        }
        msg_business+= "]";
        msg += msg_business;
        // 打印Log
        Log.i(TAG, msg);

        // 返回检测对象
        return m_points;
    }

    //! 获取结果字符串
    static String get_genuine_string(DlibFace68Points points, boolean detect_genuine_enabled)
    {
        // This builds "i<1|0>c<photo2/1000>t<true>f<false>p<percent>", or "id" when genuine
        // detection is off. For example, is_genuine true, photo2 = 2500, 3 true and 1 false give
        // "i1c2t3f1p75", since 100.0*3/4 = 75.
        String ret;
        // show_count is fixed at true, so the counts are always added when detection is enabled.
        boolean show_count = true;

        if(!detect_genuine_enabled)
        {
            ret = "id";
        }
        else
        {
            ret = "i" + String.valueOf(points.is_genuine ? 1 : 0) + "c" + String.valueOf(points.photo2 / 1000);

            if(show_count)
            {
                ret +=  "t" + String.valueOf(points.genuine_true_count) + "f" + String.valueOf(points.genuine_false_count);

                // The percentage is added only when a count is non-zero, so 0 true and 0 false
                // give no p part. The int cast truncates, so 2 of 3 gives 66.
                if( points.genuine_true_count > 0 || points.genuine_false_count > 0) {
                    int per = (int) (100.0 *  points.genuine_true_count / (points.genuine_false_count +  points.genuine_true_count));
                    ret += "p" + String.valueOf(per);
                }
            }
        }
        return ret;
    }

    //! 在图像中画人脸矩形框
    public Bitmap draw_face(Bitmap src_rgb, DlibFace68Points points, int text_height)
    {
        Bitmap dst_rgb;
        // A null frame returns null and leaves every counter unchanged.
        if(src_rgb == null)
        {
            dst_rgb = null;
        }
        else
        {
            // Drawing happens on a mutable copy with the same config, so the caller's bitmap is
            // not altered.
            dst_rgb = src_rgb.copy(src_rgb.getConfig(), true);
            Canvas canvas = new Canvas(dst_rgb);
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setStrokeWidth(3);
            p.setTextSize(text_height);
            p.setStyle(Paint.Style.STROKE);
            // 画人脸框
            Rect[] rects = points.faces();
            // Each rectangle from faces() is outlined in red, then large_rect in blue. The style
            // switches to FILL before any text, so the glyphs are drawn solid.
            for (Rect rect : rects)
            {
                canvas.drawRect(rect, p);
            }
            p.setColor(Color.BLUE);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRect(points.large_rect, p);
            p.setStyle(Paint.Style.FILL);

            int text_x = 5;
            // The summary line is drawn 2.5 line heights down, at text_y. The pitch, mouth and yaw
            // lines follow one, two and three line heights below it.
            int text_y = (int) (2.5 * text_height);

            // 画人脸关键点
            int point_count = points.point_count();
            // 有欧拉角且为68个关键点时
            if(points.has_euler_angle() && point_count == 68) {
                // face_count, the stored angles and the yaw and pitch counters advance only on
                // frames that have Euler angles and exactly 68 points.
                face_count ++;
                // 关键点绘制器
                DrawFace68Points dp = new DrawFace68Points();
                // 绘制人脸关键点
                dp.draw_68pionts(canvas, dst_rgb, points);

                euler_roll = points.roll();
                euler_yaw = points.yaw();
                euler_pitch = points.pitch();

                if (points.is_yaw()) {
                    yaw_count++;
                }

                if (points.is_pitch()) {
                    pitch_count++;
                }
            }

            // Pitch and yaw are shown divided by 10 with truncation, so 235 shows as 23. Roll is
            // divided by 1000 and shown with two decimals, so 1500 shows as 1.50.
            int i_pitch = (int)((double)euler_pitch / 10);
            int i_pitch_min = points.pitch_min() / 10;
            int i_pitch_max = points.pitch_max() / 10;
            String s_pitch = String.format("点头p:%d %d %d", i_pitch, i_pitch_min, i_pitch_max);
            String s_roll = String.format("rz:%3.2f", euler_roll / 1000.0);

            String s_mouth = String.format("张嘴m:%d %d %d", points.mouth_min(), points.mouth_max(), points.mouth_value());

            int i_yaw = (int)((double)euler_yaw / 10);
            int i_yaw_min = points.yaw_min() / 10;
            int i_yaw_max = points.yaw_max() / 10;
            String s_yaw = String.format("扭头y:%d %d %d", i_yaw, i_yaw_min, i_yaw_max);
            canvas.drawText(s_pitch, text_x, text_y + text_height, p);
            canvas.drawText(s_mouth, text_x, text_y + text_height * 2, p);
            canvas.drawText(s_yaw, text_x, text_y + text_height * 3, p);
            // Unlike yaw and pitch, the mouth counter is checked on every non-null frame, even one
            // without 68 points.
            if(points.is_mouth_open_close()) {
                mouth_count ++;
            }
            //! 活体结果与各动作计数
            String s_genuine = get_genuine_string(points, is_genuine_enabled());
            // detect_count is post-incremented, so the first drawn frame shows d0.
            String s_count = String.format("%s p%d m%d y%d f%d d%d", s_genuine, pitch_count, mouth_count, yaw_count, face_count, detect_count++);
            canvas.drawText(s_count, text_x, text_y, p);
        }
        return dst_rgb;
    }

    // 存放jni函数依赖的库的临时目录
    public  static  String temp_path = null;
    /**
     * 获取JNI函数的临时路径
     * 
     * @return 返回临时目录
     */
    public static String getTempLibFilePath() {
        try {
            // The path is worked out once and cached in the static temp_path. A failure returns ""
            // and leaves the cache null, so the next call tries again.
            if (temp_path == null) {
                File tempDir;
                // The temporary file is created only to find the system temp directory; it is then
                // deleted. A fixed "tpaiface_demo" directory beside it is used, so later calls
                // reuse the same directory.
                tempDir = File.createTempFile("tpaiface_demo_", "");
                if (!tempDir.delete()) {
                    throw new IOException("Couldn't delete directory " + tempDir.getAbsolutePath());
                }
                String p = tempDir.getParent();
                p += File.separator;
                p += "tpaiface_demo";
                File tempDir1 = new File(p);

                // An existing directory is accepted as it is; only a failed mkdir of a missing
                // directory is an error.
                if (!tempDir1.exists() && !tempDir1.mkdir()) {
                    throw new IOException("Couldn't create directory " + tempDir1.getAbsolutePath());
                }
                temp_path = tempDir1.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return temp_path;

    }

    // 初始化检测器
    public int init(String ver, String aiface_dat_path) throws UnsupportedEncodingException {

        // 获取JNI函数的临时路径
        String temp_path = getTempLibFilePath();
        // 模型文件路径
        set_config("aiface_dat_path", aiface_dat_path);
        //版本号
        set_config("version", ver);
        // 设置TVM 的临时目录
        set_config("TVM_TEMP_DIR", temp_path);

        // 初始化日志
        TPLog.create(aiface_dat_path);
        // The three keys above are written before the action -1 call below, so the native side
        // already has the model path, version and TVM directory at that call. The directory value
        // may be the "" that getTempLibFilePath returns on failure.
        TPLog.log("tpaiface started");
        // 以动作-1调用一次检测进行初始化
        cdetectface(-1, 0,null, 0, 0, null);

        // init always returns 0; the array returned by the native call is not checked.
        return 0;
    }

    // 设置配置项,整数值转为字符串
    public void set_config(String name, int i) throws UnsupportedEncodingException {
        // An integer is sent as its decimal string, so 5 becomes "5".
        set_config(name, String.valueOf(i));
    }

    /**
     * Both strings are encoded as GBK. A null name or value is sent as an empty byte array, and
     * len and max_len are always passed as 0.
     */
    public void set_config(String name, String value) throws UnsupportedEncodingException {

        byte[] b_name = new byte[0];

        if (name != null)
            b_name  = name.getBytes("gbk");

        byte[] b_value = new byte[0];
        if (value != null)
            b_value = value.getBytes("gbk");

        csetconfig(b_name, b_value, 0, 0);
    }

    /**
     * If GBK encoding fails, def is returned unchanged; otherwise the native call gets def and its
     * return value is used.
     */
    public int getconfig(String name, int def) {
        try {
            byte[] b_name = new byte[0];
            if (name != null)
                b_name = name.getBytes("gbk");
            def = cgetconfig(b_name, def);
        } catch (UnsupportedEncodingException e) {
        }
        return def;
    }
    void test_image(Bitmap bmp, int width, int height, int[] pixels){
    }

    // 动态权限申请
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The full array is requested whenever any single check below fails.
     */
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" ,
            "android.permission.CAMERA" ,
            "android.permission.INTERNET"
    };
    // 检查权限,缺少时向用户请求
    public void myPermission(Activity activity) {
        //检查读权限
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
        // Each failing check issues its own request for the whole array under the same
        // REQUEST_EXTERNAL_STORAGE code.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有读权限，向用户请求权限
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        //检查写权限
        permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有写权限，向用户请求权限
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        permission = ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有相机权限，向用户请求权限
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        permission = ActivityCompat.checkSelfPermission(activity, "android.permission.INTERNET");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有网络权限，向用户请求权限
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public void test(Activity activity)
    {

        // This runs the native ctest and discards the returned array.
        this.ctest();
    }
    public boolean is_opencv_haar_enabled()
    {
        // The default OPENCV_HAAR_ENABLE_VALUE (8) is non-zero: on unless the config holds 0.
        int v = this.getconfig("OPENCV_HAAR_ENABLE", DlibFaceDetectModel.OPENCV_HAAR_ENABLE_VALUE);
        return v != 0;
    }

    /**
     * Each check here reads the native configuration on every call; a value of 0 means off and any
     * other value means on. The default passed is 1 for GENUINE_ENABLE and 0 for every check
     * listed after it.
     */
    public boolean is_face_cnn_enabled()
    {
        int v = this.getconfig("FACE_CNN_ENABLE", 0);
        return v != 0;
    }

    public boolean is_genuine_enabled()
    {
        int v = this.getconfig("GENUINE_ENABLE", 1);
        return v != 0;
    }

    public boolean is_genuine_red_enabled()
    {
        int v = this.getconfig("GENUINE_RED_ENABLE", 0);
        return v != 0;
    }

    public boolean is_similarity_enabled(){
        int v = this.getconfig("SIMILARITY_ENABLE", 0);
        return v != 0;
    }

    public boolean is_tvm_enabled()
    {
        int v = this.getconfig("TVM_ENABLE", 0);
        return v != 0;
    }


    public boolean is_landmark_enabled(){
        int v = this.getconfig("LANDMARK_ENABLE", 0);
        return v != 0;
    }
    public boolean is_quality_enabled(){
        int v = this.getconfig("QUALITY_ENABLE", 0);
        return v != 0;
    }

    public boolean is_face_recognize_tf_enabled(){
        int v = this.getconfig("FACE_RECOGNIZE_TF_ENABLE", 0);
        return v != 0;
    }



    public void set_similarity(boolean enable, int max_count) {
        try {
            // The flag is written as "1" or "0" and the count as a decimal string. An exception is
            // only logged, so the flag may already be set when the count write fails.
            this.set_config("SIMILARITY_ENABLE", enable ? DETECT_VALUE_ENABLE : DETECT_VALUE_DISABLE );
            this.set_config("SIMILARITY_COUNT", String.valueOf(max_count));
        }
        catch (Exception e)
        {
            Log.e(TAG, "ld init exception");
        }
    }
    public void reset_similarity() {
        // This sends ACTION_ID_SIMILARITY_RESET with no image and zero size, and ignores the
        // returned array.
        this.cdetectface(DlibFaceDetectScanActionID.ACTION_ID_SIMILARITY_RESET, 0,null, 0, 0, null);
    }

    public void set_similarity_debug(boolean debug) {
        // Debug mode switches similarity on or off with a fixed count of 5.
        this.set_similarity(debug, 5);
    }
    native int[] ctest();
    // 执行检测动作 action_id; pixels 为RGB像素, image_path 为gbk编码的图片路径
    native int[] cdetectface(int action_id, int rotate, int[] pixels, int height, int width, byte[] image_path);
    // 设置配置项, key与value均为gbk编码
    native int[] csetconfig(byte[] id, byte[] data, int len, int max_len);
    native int[] cgetactionlist();
    // 读取配置项, key为gbk编码, 返回值默认为def
    native int  cgetconfig(byte[] id, int def);
}
