/*
 * Consumer thread that turns camera preview frames into face detection results on screen. The
 * camera callback writes into mYuvDataFromCamera under mYuvDataLocker and opens mCond; run waits
 * on mCond, copies the bytes into its own mYuvData under the same lock, and calls handle_image.
 * handle_image decodes, rotates and detects, then posts the annotated bitmap and a message to the
 * views. mViewDst and tvMessage must be set before a face is found.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;

public class CameraPreviewThread extends Thread {
    static final String TAG = "CPT";
    LiveDector detector;

    boolean started_ = false;

    public volatile int mYuvDataFromCameraLen = 0;
    public volatile byte[] mYuvDataFromCamera = null;
    public ConditionVariable mCond = new ConditionVariable();

    /**
     * Defaults until initCamera writes the chosen preview size; decoding uses whatever values are
     * current.
     */
    public int mYuvImageWidth = 320;
    public int mYuvImageHeight = 240;
    public byte[] mYuvData;


    public ReentrantLock mYuvDataLocker = new ReentrantLock();
    public int mYuvDataLen = 0;

    public ImageView mViewDst;
    public TextView tvMessage;
    int m_rotate_angle = 0;
    int m_text_size = 25;


    public CameraPreviewThread(LiveDector ld, int rotate_angle, int txt_size) {
        this.detector = ld;
        this.m_rotate_angle = rotate_angle;
        this.m_text_size = txt_size;
    }


    @Override
    public void run() {
        while (true) {

            this.mCond.block();
            // Closing right after waking makes the next block wait for a new frame, so several
            // frames arriving in between cause one wake-up.
            this.mCond.close();

            // Copying under the lock lets the camera callback overwrite its buffer while this
            // thread works on a private copy.
            mYuvDataLocker.lock();
            try {
                if (mYuvDataLen < mYuvDataFromCameraLen || mYuvData == null) {
                    mYuvData = new byte[mYuvDataFromCameraLen];
                }
                mYuvDataLen = mYuvDataFromCameraLen;
                System.arraycopy(mYuvDataFromCamera, 0, mYuvData, 0, mYuvDataFromCameraLen);
            } finally {
                mYuvDataLocker.unlock();
            }

            try {
                handle_image();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 处理摄像头发回来的图片
     */

    public void handle_image() {
        Bitmap image_yuv = ImageUtils.yuv2bitmap(mYuvData, mYuvImageWidth, mYuvImageHeight);
        Bitmap src = ImageUtils.rotaingImageView(m_rotate_angle, image_yuv);
        image_yuv.recycle();

        final long tick_detect_begin = ElapsedTicks.getclock();

        final LiveDectorResult result = detector.detect_face(src);
        // Drawing and the on-screen update happen only when the detector returned points.
        if (result.points != null) {

            final Bitmap dst = detector.detector.draw_face(src, result.points, m_text_size);

            final String local_sdk_time = get_message(tick_detect_begin, result) + "\n";
            // Views may only be changed on the UI thread, so the update is posted there.
            mViewDst.post(new Runnable() {
                @Override
                public void run() {
                    mViewDst.setImageBitmap(dst);
                    tvMessage.setText(local_sdk_time);
                }
            });

            OpencvUtils.rotate(src, result.points);
            src.recycle();
        }
    }

    private String get_message(long tick_detect_begin, LiveDectorResult result) {
        StringBuilder ret = new StringBuilder();
        ret.append(String.format("live=%d", result.points.photo0));
        int[] check_result_arr = result.points.check_results;
        // Quality and intensity are appended only when at least two check results exist; otherwise
        // the line holds just the live value.
        if(check_result_arr.length >= 2){
            ret.append(String.format(",quality=%d",result.points.check_results[0]));
            ret.append(String.format(",intensity=%d",result.points.check_results[1]));
        }
        ret.append("\n");

        ret.append(DlibFace68PointsMessage.get_local_sdk_time_string(detector.detector, result, tick_detect_begin));
        return ret.toString();
    }


    /**
     * Thread.start may be called only once, so this flag turns the per-frame calls into no-ops
     * after the first.
     */
    public void fire_start() {
        if (started_ == false) {
            started_ = true;
            start();
        }
    }


}
