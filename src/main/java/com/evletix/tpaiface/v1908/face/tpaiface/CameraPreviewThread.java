/*
 * A worker thread that waits for a signal, copies the newest camera frame into its own buffer,
 * then builds a rotated bitmap, runs FaceVerify and the local face detector on it, and shows the
 * results. Whatever fills mYuvDataFromCamera and mYuvDataFromCameraLen should hold mYuvDataLocker
 * while doing so and then open mCond. mViewSrc, mViewDst and tvMessage must be assigned before the
 * first frame is signalled, because handle_image posts to them.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.tpaiface.v1907.face.tpaiface.ImageUtils;

import com.evletix.tpaiface.v1908.face.tpaiface.baidu.FaceVerify;
import com.evletix.tpaiface.v1908.face.tpaiface.baidu.VerifyResult;

import java.util.concurrent.locks.ReentrantLock;

public class CameraPreviewThread extends Thread {
	static final String TAG = "CPT";
	LiveDetector detector;
	boolean started_ = false;
	public volatile int mYuvDataFromCameraLen = 0;
	public volatile byte[] mYuvDataFromCamera = null;
	public ConditionVariable mCond = new ConditionVariable();
	/**
	 * Default frame size handed to yuv2bitmap; it must match the frames the camera delivers.
	 */
	public int mYuvImageWidth = 320, mYuvImageHeight = 240;
	public ReentrantLock mYuvDataLocker = new ReentrantLock();
	public int mYuvDataLen = 0;
	int m_rotate_angle = 0;
	int m_text_size = 25;
	public ImageView mViewSrc, mViewDst;
	public TextView tvMessage;
	public byte[] mYuvData;
	public CameraPreviewThread(LiveDetector ld, int rotate_angle, int txt_size) {
		detector = ld;
		m_rotate_angle = rotate_angle;
		m_text_size = txt_size;
	}

	public void run() {
		while (true) {
			mCond.block();
			// Closing right after block makes the next pass wait for a new open; several opens
			// between passes collapse into one processed frame.
			mCond.close();
			// copy the latest camera frame under the lock
			mYuvDataLocker.lock();
			try {
				// The buffer is reallocated only when none exists yet or the new frame is longer;
				// a shorter frame reuses it, and mYuvDataLen records how many bytes are valid.
				if (mYuvDataLen < mYuvDataFromCameraLen || mYuvData == null)
					mYuvData = new byte[mYuvDataFromCameraLen];
				mYuvDataLen = mYuvDataFromCameraLen;
				System.arraycopy(mYuvDataFromCamera, 0, mYuvData, 0, mYuvDataFromCameraLen);
			} finally {
				mYuvDataLocker.unlock();
			}
			// Exceptions are printed so that one bad frame does not end the loop.
			try {
				handle_image();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	} 
	public void handle_image() {
		Bitmap image_yuv = ImageUtils.yuv2bitmap(mYuvData, mYuvImageWidth, mYuvImageHeight); 
		final Bitmap src = ImageUtils.rotaingImageView(m_rotate_angle,image_yuv);
		image_yuv.recycle();
		// A default result keeps the message text usable if faceVerifyInThread throws.
		VerifyResult vr = new  VerifyResult();
		try {
			vr = FaceVerify.faceVerifyInThread(src, false, 3000);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Taken after the verify call, so the timing string covers only local detection.
		long tick_detect_begin = ElapsedTicks.getclock();
		LiveDetectorResult result = detector.detect_face(src);
		if (result.points != null) {
			final Bitmap dst = detector.detector.draw_face(src, result.points, m_text_size);
			final String local_sdk_time = DlibFace68PointsMessage.get_local_sdk_time_string(detector.detector, result,
					tick_detect_begin)+"\n"+vr.toString();
			// View updates are posted because views may only be touched on the UI thread.
			mViewDst.post(new Runnable() {
				@Override
				public void run() {
					mViewDst.setImageBitmap(dst);
					tvMessage.setText(local_sdk_time);
				}
			});
			final Bitmap rotate = OpencvUtils.rotate(src,result.points);
			// src is no longer needed once dst and rotate exist; the posted runnables use only
			// those.
			src.recycle();
			mViewSrc.post(new Runnable() {
				@Override
				public void run() {
					mViewSrc.setImageBitmap(rotate);
				}
			});
		} 
	} 
	public void fire_start() {
		// Thread.start may run only once per thread, so repeated calls are ignored.
		if (!started_) {
			started_ = true;
			this.start();
		}
	}
}
