/*
 * Downloads a file over HTTP on an AsyncTask background thread: a plain GET first learns the full
 * length, then a byte-range request fetches whatever the file lacks and writes it at the file's
 * current end. Progress percentages reach the listener on the UI thread only when they rise, and
 * the result code chosen in doInBackground selects the listener callback in onPostExecute.
 * setParams must run before execute because every callback uses the listener, and pauseDownload or
 * cancel stop the copy loop between buffer reads.
 */
package com.example.downloadapk.downApp;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载安装包至 外部存储/folderName/appName.newVersionCode.apk，进度按百分比回调。
 * isRangeDownload() 为 true 时，已有的部分文件用 Range 请求续传。
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

	private static final int TYPE_SUCCESS = 0;
	private static final int TYPE_FAILED = 1;
	private static final int TYPE_PAUSED = 2;
	private static final int TYPE_CANCELED = 3;
	private static final int TYPE_ERROR = 4;

	private DownloadListener listener;
	private String appName;
	private String newVersionCode;
	private String folderName;

	/**
	 * Volatile because pauseDownload sets it on the caller's thread while the copy loop reads it
	 * in the background.
	 */
	private volatile boolean isPaused = false;
	/**
	 * Starts below 0 so that a first update of 0% is still forwarded.
	 */
	private int lastProgress = -1;

	public DownloadTask() {
	}

	public void setParams(DownloadListener listener, String appName,
			String newVersionCode, String folderName) {
		this.listener = listener;
		this.appName = appName;
		this.newVersionCode = newVersionCode;
		this.folderName = folderName;
	}

	public void pauseDownload() {
		isPaused = true;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String downloadUrl = params[0];
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + folderName);
		dir.mkdirs();
		File file = new File(dir, appName + "." + newVersionCode + ".apk");
		long downloadedLength = 0;
		if (file.exists()) {
			// Existing bytes count as already downloaded only when resuming is allowed; otherwise
			// the old file is removed and the download starts over.
			if (InterfaceUtils.isRangeDownload()) {
				downloadedLength = file.length();
			} else {
				file.delete();
			}
		}
		try {
			OkHttpClient client = new OkHttpClient();
			long contentLength;
			try (Response response = client.newCall(new Request.Builder().url(downloadUrl).build()).execute()) {
				// An unsuccessful reply, or a body of unknown length (-1), leaves contentLength at
				// or below 0 and fails the download.
				contentLength = response.isSuccessful() ? response.body().contentLength() : 0;
			}
			if (contentLength <= 0) {
				return TYPE_FAILED;
			}
			// A file already as long as the full body counts as complete without a second request.
			if (contentLength == downloadedLength) {
				publishProgress(100);
				return TYPE_SUCCESS;
			}
			Request request = new Request.Builder().url(downloadUrl)
					.header("RANGE", "bytes=" + downloadedLength + "-").build();
			try (Response response = client.newCall(request).execute();
					RandomAccessFile savedFile = new RandomAccessFile(file, "rw")) {
				if (!response.isSuccessful()) {
					return TYPE_FAILED;
				}
				// A server that ignores Range answers 200 with the whole body, so the file is
				// emptied and rewritten from offset 0.
				if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
					downloadedLength = 0;
					savedFile.setLength(0);
				}
				savedFile.seek(downloadedLength);
				InputStream input = response.body().byteStream();
				byte[] buffer = new byte[8192];
				long total = downloadedLength;
				int len;
				while ((len = input.read(buffer)) != -1) {
					if (isCancelled()) {
						return TYPE_CANCELED;// 交由 onCancelled
					} else if (isPaused) {
						return TYPE_PAUSED;
					}
					savedFile.write(buffer, 0, len);
					total += len;
					// The long product avoids int overflow; e.g. 250 of 1000 bytes gives 25.
					publishProgress((int) (total * 100 / contentLength));
				}
				// A stream that ends short of the advertised length counts as failed.
				return total == contentLength ? TYPE_SUCCESS : TYPE_FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TYPE_ERROR;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		if (progress > lastProgress) {
			lastProgress = progress;
			listener.onProgress(progress);
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		switch (status) {
			case TYPE_SUCCESS:
				listener.onSuccess();
				break;
			case TYPE_FAILED:
				listener.onFailed();
				break;
			case TYPE_PAUSED:
				listener.onPaused();
				break;
			default:
				listener.onError();
				break;
		}
	}

	@Override
	protected void onCancelled() {
		listener.onCanceled();
	}
}
