/*
 * Callbacks a download reports to: progress percent, and each way it can end.
 */
package com.example.downloadapk.downApp;

public interface DownloadListener {
	/**
	 * 下载进度（百分比）
	 * 
	 * @param progress
	 */
	void onProgress(int progress);

	void onSuccess();

	void onFailed();

	void onPaused();

	void onCanceled();

	void onError();
}
