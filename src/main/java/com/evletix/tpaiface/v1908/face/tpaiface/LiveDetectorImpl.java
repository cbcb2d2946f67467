/*
 * Owns the native face detector and the data-folder setup that it relies on. init must run first:
 * it sets up the license from the device id and credentials, initializes the detector with its own
 * version and the data folder, and then checks the model files. check_file_exists tests each
 * required file for presence, readability, exact size and a full read against a fixed table, and
 * reports every problem in one error log instead of throwing. detect_face wraps a bitmap in a
 * request tagged with a rising image id, while draw_face and the version getters pass straight
 * through to the detector.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpaiface.FolderUtils;

import com.evletix.tpaiface.v1908.face.tpaiface.license.LicenseChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.file.AccessDeniedException;

public  class LiveDetectorImpl {
    private static final String TAG = "LDI";

    /**
     * Static image-id counter shared by all instances; detect_face pre-increments it, so the first
     * id issued is 0x8001.
     */
    static int g_image_id = 0x8000;
    public String aiface_dat_path;
    public  DlibFaceDetector detector = new DlibFaceDetector();
    public LiveDetectorImpl() {

    }


    /**
     * The license is set up before the detector, and the file check runs last, so a missing file
     * shows only in the log after the detector is initialized. Returns 0 whenever it completes.
     */
    public int init(Activity pthis, String data_folder, String user, String pass)
            throws FileNotFoundException, AccessDeniedException, Exception, UnsupportedEncodingException {
        aiface_dat_path = data_folder;

        LicenseChecker.init(LicenseChecker.get_device_id(pthis), user, pass);
        detector.init(DlibFaceDetector.get_version(), data_folder);
        System.out.print("LiveDetector: inited\n");
        check_file_exists(data_folder);

        return 0;
    }

    /**
     * Collects one message per bad file and writes them as a single error log. A missing,
     * unreadable or wrong-size file never throws; only a failure while opening or reading a file
     * does.
     */
    public void check_file_exists(String data_folder)
            throws FileNotFoundException, AccessDeniedException, Exception
    {
        // pairs of file name and expected size in bytes
            String[] files = new String[]{
                    "aiface.bmp", "230454",
                "VanFace.caffemodel", "3297959",
                "VanFace.prototxt", "4421",
                    "aiface2.dat", "1843",
                    "aiface2.jpg", "2980"
            };
        StringBuilder msg = new StringBuilder();
        // Walks files.length / 2 pairs: index i*2 is the name and i*2+1 the size, so i=1 gives
        // VanFace.caffemodel with 3297959 bytes.
        for(int i = 0; i < files.length / 2; i++) {
            File f = new File(data_folder, files[i * 2]);
            String path = f.getAbsolutePath();
            // Each failed check appends a message and skips the remaining checks for that file.
            if(false == FolderUtils.file_is_exists(path)) {
                msg.append(String.format("File not found: %s,\n", path));
                continue;
            }
            if(false == f.canRead())
            {
                msg.append(String.format("File can't be read: %s,\n", path));
                continue;
            }
            long size = f.length();
            long expected = Long.parseLong(  files[i*2+1]);
            // Sizes must match exactly; for example, a 230453-byte aiface.bmp is reported with
            // both lengths.
            if(size != expected)
            {
                msg.append(String.format("File '%s' length is %d, expected is %d, ",
                        path, size, expected));
                continue;
            }

            // The buffer has the expected size, and the byte counts of repeated reads are summed
            // until end of file, so a read shortfall is logged.
            FileInputStream fr=new FileInputStream(f);
            byte[] bytes=new byte[(int) size];
            long read_size=0;
            long total_size=0;
            while(-1!=(read_size=fr.read(bytes)))
            {
                total_size+=read_size;
            }
            fr.close();
            if(total_size != size)
            {
                msg.append(String.format("read file '%s' failed, read length is %d, expected is %d, ",
                        path, total_size, size));
            }
        }
        // Nothing is logged when every file passes.
        if(msg.length() > 0)
        {
            Log.e(TAG, msg.toString());
        }
    }


    public LiveDetectorResult detect_face(Bitmap image_rgb)
    {
        LiveDetectorResult ret = new LiveDetectorResult();
        LiveDetectorRequest ldr = new LiveDetectorRequest();
        // Each call takes a fresh id from the shared counter; unlike LiveDetector.detect_face,
        // this sets no genuine flag.
        ldr.action_id = ++g_image_id;
        ldr.image_rgb = image_rgb;
        ret.points = detector.detect_face(ldr);
        return ret;
    }

    public Bitmap draw_face(Bitmap image_rgb, LiveDetectorResult points, int txt_size )
    {
        return detector.draw_face(image_rgb, points.points, txt_size);
    }
    public Bitmap draw_face(Bitmap image_rgb, LiveDetectorResult points )
    {
        // Uses a fixed text size of 30.
        return detector.draw_face(image_rgb, points.points, 30);
    }


    public static String get_version()
    {
        return DlibFaceDetector.get_version();
    }

    public static String get_build_time()
    {
        return DlibFaceDetector.get_build_time();
    }
}
