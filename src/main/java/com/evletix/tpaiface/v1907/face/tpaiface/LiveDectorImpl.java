/*
 * Wraps the face detector with setup, data file checks, detection by bitmap and drawing. init must
 * run first: it stores the data folder, initializes the license from the device id and
 * credentials, initializes the detector with its version and folder, then checks the data files.
 * Detection builds a request with a fresh id and passes it to the detector, and drawing hands the
 * result's points back to it.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpaiface.license.LicenseChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.file.AccessDeniedException;

public class LiveDectorImpl {
    private static final String TAG = "LDI";

    public DlibFaceDetector detector = new DlibFaceDetector();

    /**
     * Shared counter for request ids; detect_face pre-increments it, so the first id is 0x8001 and
     * each later call gets the next value.
     */
    static int g_image_id = 0x00008000;

    public String aiface_dat_path;

    //  初始化, 输入的是数据文件所在的路径  '/sdcard/aiface/'
    public int init(Activity pthis, String data_folder, String user, String pass) throws FileNotFoundException, AccessDeniedException, Exception, UnsupportedEncodingException {

        aiface_dat_path = data_folder;

        LicenseChecker.init(LicenseChecker.get_device_id(pthis), user, pass);

        detector.init(DlibFaceDetector.get_version(), data_folder);

        System.out.print("LiveDector: inited\n");

        check_file_exists(data_folder);

        return 0;
    }

    //  检查数据文件是否存在、可读且长度正确, 问题只记录日志
    public void check_file_exists(String data_folder) throws FileNotFoundException, AccessDeniedException, Exception {
        
        // Pairs of file name and expected byte length; the loop reads index 2i as the name and
        // 2i+1 as the size.
        String[] files={
                "aiface.bmp", "230454",
                "VanFace.caffemodel", "3297959",
                "VanFace.prototxt", "4421",
                "aiface2.dat", "1843",
                "aiface2.jpg", "2980",
        };

        StringBuilder msg = new StringBuilder();
        // Problems are gathered into one message and logged, not thrown, though opening or reading
        // a file can still throw.
        for (int i=0; i<files.length/2; i++ ) {
            File f = new File(data_folder, files[i*2]);
            String path = f.getAbsolutePath();
            if (!FolderUtils.file_is_exists(path)) {
                msg.append(String.format("File not found: %s,\n", path));
            }
            else if (!f.canRead()) {
                msg.append(String.format("File can't be read: %s,\n", path));
            }
            else {
                long size = f.length();
                long expected = Long.parseLong(files[i*2+1]);
                if (size == expected) {
                    FileInputStream fr = new FileInputStream(f);
                    byte[] bytes = new byte[(int)size];
                    long total_size = 0;
                    // read fills the same buffer from offset 0 on each pass; only the running
                    // total matters, and the loop stops at end of stream (-1).
                    while(true) {
                        long read_size = fr.read(bytes);
                        if (read_size == -1) break;
                        total_size = total_size + read_size;
                    }
                    fr.close();
                    // A total that differs from the length reported earlier is logged as a failed
                    // read.
                    if (total_size != size) {
                        msg.append(String.format("read file '%s' failed, read length is %d, expected is %d, ", path, total_size, size));
                    }

                }
                else {
                    msg.append(String.format("File '%s' length is %d, expected is %d, ", path, size, expected));
                }
            }
        }

        if (msg.length() > 0) {
            Log.e(TAG, msg.toString());
        }

    }

    //  自动动作检测
    public LiveDectorResult detect_face(Bitmap image_rgb) {
        LiveDectorResult ret = new LiveDectorResult();

        LiveDectorRequest ldr = new LiveDectorRequest();
        ldr.action_id = ++g_image_id;
        ldr.image_rgb = image_rgb;

        ret.points = detector.detect_face(ldr);

        return ret;
    }

    public Bitmap draw_face(Bitmap image_rgb, LiveDectorResult points, int txt_size) {

        return detector.draw_face(image_rgb, points.points, txt_size);
    }

    public Bitmap draw_face(Bitmap image_rgb, LiveDectorResult points) {
        // Same drawing with a text size of 30.
        return detector.draw_face(image_rgb, points.points, 30);
    }

    public String get_version() {
        return DlibFaceDetector.get_version();
    }


}
