package com.example.downloadapk.downApp;

public interface ProgressListener {
	/**
	 * 更新进度条
	 * 
	 * @param progress
	 */
	void onProgress(int progress);
}
