/*
 * Runs the app-update flow. Each public request method starts a worker thread that calls the
 * remote InterfaceMethod service. The thread wraps the reply or the exception in an InterFaceData
 * marked with an action tag and posts it to one static handler. The handler routes on that tag:
 * update-switch replies go to the InterfaceListener, a latest-version reply may start a
 * download-path request, and a download-path reply picks a URL, starts a DownloadTask and records
 * the choice on the server. The listeners and the current download task are static fields shared
 * by all calls, so each new call replaces the listener set by the one before it.
 */
package com.example.downloadapk.downApp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evletix.mobile.basic.ResultBO;

public class HttpPostUtils {

	/**
	 * The download in flight. Every terminal callback of downloadListener clears it, so the next
	 * startDownload builds a fresh task; isServiceDownload and stopDownload read it.
	 */
	private static DownloadTask downloadTask;
	/**
	 * Each request stamps one of these tags on its InterFaceData, and the handler's switch routes
	 * on it. This one is public so callers can pass it to getLastVersionId.
	 */
	public static final int LAST_VERSION_ID_TAG = 11011;
	private static final int UPDATE_SWITCH_TAG = 11010;
	private static final int DOWNLOAD_URL_TAG = 11012;

	/**
	 * Set by getUpdateDownloadPath. It is read when download progress arrives and when the handler
	 * starts a download-path request by itself.
	 */
	private static ProgressListener progressListener;
	private static InterfaceListener interfaceListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, so
	 * that thread must have a looper (normally the main thread). Every reply is handled there.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			InterFaceData interFaceData = (InterFaceData) msg.obj;

			// Any failed request, whatever its tag, goes to failed, with the caught exception
			// available from getE.
			if (!interFaceData.isSuccess()) {
				if (interfaceListener != null) {
					interfaceListener.failed(interFaceData);
				}
				return;
			}

			int actionTag = interFaceData.getActionTag();// 决定结果的处理方式
			switch (actionTag) {
				case UPDATE_SWITCH_TAG:
					// selectNew is true only for replies that getLastVersionId produced on behalf
					// of updateSwitch. When it is false, the raw switch result is passed on with
					// no update info or status.
					if (interFaceData.isSelectNew()) {
						ResultBO resultBO = interFaceData.getResultBO();
						String currentVersion = interFaceData.getCurrentVersion();
						String appName = interFaceData.getAppName();
						String folderName = interFaceData.getFolderName();
						UpdateInfoBO info = InterfaceUtils.getUpdateInfo(
								resultBO, currentVersion, appName, folderName);
						interFaceData.setUpdateInfoBO(info);

						// Action -1, meaning no newer version, matches no case and leaves status
						// null.
						switch (info.getUpdateAction()) {
							case 1:
								interFaceData
										.setStatus(InterFaceData.Status.SHOW_FORCE_UPDATE);
								break;
							case 2:
								interFaceData
										.setStatus(InterFaceData.Status.SHOW_UNFORCE_UPDATE);
								break;
							case 3:
								interFaceData
										.setStatus(InterFaceData.Status.INSTALL);
								break;
						}
						String releaseCode = info.getReleaseCode();
						interFaceData.setReleaseCode(releaseCode);
					}
					if (interfaceListener != null) {
						interfaceListener.success(interFaceData);
					}
					break;
				// This branch reports nothing to the listener. It only starts a download-path
				// request when a newer version exists and FREEUPDATE is "Y"; getUpdateInfo forces
				// that flag to "N" for forced updates.
				case LAST_VERSION_ID_TAG:
					ResultBO resultBO = interFaceData.getResultBO();
					String currentVersion = interFaceData.getCurrentVersion();
					String appName = interFaceData.getAppName();
					String folderName = interFaceData.getFolderName();
					UpdateInfoBO update = InterfaceUtils.getUpdateInfo(resultBO,
							currentVersion, appName, folderName);
					boolean haveUpdate = update.isHaveUpdate();
					if (haveUpdate) {
						String freeUpdate = update.getFreeUpdate();
						if ("Y".equals(freeUpdate)) {
							String loadUrl = interFaceData.getLoadUrl();
							String appType = interFaceData.getAppType();
							String osType = interFaceData.getOsType();
							String releaseCode = update.getReleaseCode();
							getUpdateDownloadPath(progressListener, loadUrl,
									appType, osType, appName, releaseCode,
									folderName);
						}
					}
					break;
				case DOWNLOAD_URL_TAG:
					// Returns null when the server sent no paths, and then nothing is downloaded
					// or recorded.
					interFaceData = InterfaceUtils
							.selectDownloadUrl(interFaceData);

					if(interFaceData!=null&&interFaceData.getDownloadUrl()!=null) {
						String url = interFaceData.getDownloadUrl();
						startDownload(url, downloadListener, interFaceData.getAppName(), interFaceData.getReleaseCode(), interFaceData.getFolderName());

						String loadUrl = interFaceData.getLoadUrl();
						String appType = interFaceData.getAppType();
						String pathId = interFaceData.getPathId();
						String ratio = interFaceData.getRatio();
						String randNum = interFaceData.getRandNum();
						// Tells the server which path, ratio and random draw were used. It runs in
						// the background and nothing is posted back.
						updateRecord(loadUrl, appType, pathId, url, ratio,
								randNum);
					}
					break;
			}

		}
	};

	/**
	 * Every terminal callback clears downloadTask so that a later startDownload creates a new
	 * task. Progress goes to whichever progressListener is current at that moment.
	 */
	private static DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onProgress(int progress) {
			if (progressListener != null) {
				progressListener.onProgress(progress);
			}
		}

		@Override
		public void onSuccess() {
			downloadTask = null;
		}

		@Override
		public void onFailed() {
			downloadTask = null;
		}

		@Override
		public void onPaused() {
			downloadTask = null;
		}

		@Override
		public void onCanceled() {
			downloadTask = null;
		}

		@Override
		public void onError() {
			downloadTask = null;
		}
	};

	public static void updateSwitch(final InterfaceListener listener,
                                    final String loadUrl, final String currentVersion,
                                    final String appType, final String isIos,
                                    final String isIosSeven, final String osType, final String appName, final String folderName) {
		// Stored before the thread starts, so a second call made before the reply arrives replaces
		// the listener for both requests.
		interfaceListener = listener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				InterFaceData interFaceData = new InterFaceData();
				interFaceData.setActionTag(UPDATE_SWITCH_TAG);

				MyHessianProxyFactory factory = new MyHessianProxyFactory();
				factory.setOverloadEnabled(true);
				try {
					InterfaceMethod topServiceProxy = (InterfaceMethod) factory
							.create(InterfaceMethod.class, loadUrl);
					ResultBO resultBO = topServiceProxy.updateSwitch(appType);

					// When the switch is "Y", this thread posts nothing. getLastVersionId posts
					// the reply instead, still tagged UPDATE_SWITCH_TAG, so the handler builds
					// update info.
					boolean isSelectNew = InterfaceUtils.selectNewMode(resultBO);
					interFaceData.setSuccess(true);
					if (isSelectNew) {
						interFaceData.setSelectNew(true);
						getLastVersionId(listener, UPDATE_SWITCH_TAG, loadUrl,
								currentVersion, appType, isIos, isIosSeven,
								osType, appName, folderName);
					} else {
						interFaceData.setSelectNew(false);
						interFaceData.setResultBO(resultBO);
						sendMessage(handler, interFaceData);
					}
				} catch (Exception e) {
					// A failure in creating the proxy or in the remote call sends back a failed
					// reply.
					interFaceData.setSuccess(false);
					interFaceData.setE(e);
					sendMessage(handler, interFaceData);
				}

			}
		}).start();
	}

	public static void getLastVersionId(final InterfaceListener listener,
                                        final int actionTag, final String loadUrl,
                                        final String currentVersion, final String appType,
                                        final String isIos, final String isIosSeven, final String osType, final String appName, final String folderName) {
		interfaceListener = listener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				InterFaceData interFaceData = new InterFaceData();

				interFaceData.setLoadUrl(loadUrl);
				interFaceData.setCurrentVersion(currentVersion);
				interFaceData.setAppType(appType);
				interFaceData.setIsIos(isIos);
				interFaceData.setIsIosSeven(isIosSeven);
				interFaceData.setOsType(osType);
				interFaceData.setActionTag(actionTag);
				interFaceData.setCurrentVersion(currentVersion);
				interFaceData.setAppName(appName);
				interFaceData.setFolderName(folderName);

				// Marks the reply as coming from a version lookup so that the update-switch branch
				// computes update info.
				interFaceData.setSelectNew(true);
				MyHessianProxyFactory factory = new MyHessianProxyFactory();
				factory.setOverloadEnabled(true);
				try {
					InterfaceMethod topServiceProxy = (InterfaceMethod) factory
							.create(InterfaceMethod.class, loadUrl);
					ResultBO resultBO = topServiceProxy.getLastVersionId(
							currentVersion, appType, isIos, isIosSeven);
					interFaceData.setResultBO(resultBO);
					interFaceData.setSuccess(true);
				} catch (Exception e) {
					interFaceData.setSuccess(false);
					interFaceData.setE(e);
				}
				// Posted after both success and failure; the handler checks isSuccess first.
				sendMessage(handler, interFaceData);
			}
		}).start();
	}

	public static void getUpdateDownloadPath(
			final ProgressListener progressListener, final String loadUrl,
			final String appType, final String osType, final String appName,
			final String releaseCode, final String folderName) {
		// Qualified with the class name because the parameter shadows the static field.
		HttpPostUtils.progressListener = progressListener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				InterFaceData interFaceData = new InterFaceData();

				interFaceData.setAppType(appType);
				interFaceData.setOsType(osType);
				interFaceData.setAppName(appName);
				interFaceData.setReleaseCode(releaseCode);
				interFaceData.setFolderName(folderName);
				interFaceData.setActionTag(DOWNLOAD_URL_TAG);
				interFaceData.setLoadUrl(loadUrl);

				MyHessianProxyFactory factory = new MyHessianProxyFactory();
				factory.setOverloadEnabled(true);

				try {
					InterfaceMethod topServiceProxy = (InterfaceMethod) factory
							.create(InterfaceMethod.class, loadUrl);
					ResultBO resultBO = topServiceProxy.getUpdateDownloadPath(
							appType, osType);
					interFaceData.setResultBO(resultBO);
					interFaceData.setSuccess(true);
				} catch (Exception e) {
					interFaceData.setSuccess(false);
					interFaceData.setE(e);
				}
				sendMessage(handler, interFaceData);

			}
		}).start();
	}

	/**
	 * Nothing is posted to the handler, so the outcome stays inside the thread.
	 */
	public static void updateRecord(final String loadUrl, final String appType,
                                    final String pathId, final String url, final String ratio,
                                    final String randNum) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				InterFaceData interFaceData = new InterFaceData();
				interFaceData.setAppType(appType);

				MyHessianProxyFactory factory = new MyHessianProxyFactory();
				factory.setOverloadEnabled(true);

				try {
					InterfaceMethod topServiceProxy = (InterfaceMethod) factory
							.create(InterfaceMethod.class, loadUrl);
					topServiceProxy.updateRecord(appType, pathId, url, ratio,
							randNum);
					interFaceData.setSuccess(true);
				} catch (Exception e) {
					interFaceData.setSuccess(false);
					interFaceData.setE(e);
				}

			}
		}).start();
	}

	public static void startDownload(String downloadUrl,
                                     DownloadListener listener, String appName, String newVersionCode,
                                     String folderName) {
		// The existing task's state decides what happens. FINISHED gets a replacement task.
		// RUNNING is left alone, so the new URL is ignored. PENDING is given the parameters and
		// started with this URL.
		if (downloadTask != null) {
			AsyncTask.Status status = downloadTask.getStatus();
			if (status.equals(AsyncTask.Status.FINISHED)) {
				startNewDownloadTask(downloadUrl, listener, appName, newVersionCode,
						folderName);

			} else if (downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				// 下载任务正在执行
			} else if (downloadTask.getStatus().equals(AsyncTask.Status.PENDING)) {
				// 下载任务还没执行
				downloadTask.setParams(listener, appName, newVersionCode,
						folderName);
				downloadTask.execute(downloadUrl);
			}

		} else {
			startNewDownloadTask(downloadUrl, listener, appName, newVersionCode,
					folderName);
		}
	}

	/**
	 * A new AsyncTask starts PENDING, so the check passes. An AsyncTask can be executed only once,
	 * which is why finished tasks are replaced rather than reused.
	 */
	private static void startNewDownloadTask(String downloadUrl,
                                        DownloadListener listener, String appName, String newVersionCode,
                                        String folderName) {
		downloadTask = new DownloadTask();
		downloadTask.setParams(listener, appName, newVersionCode, folderName);
		AsyncTask.Status status = downloadTask.getStatus();
		if (AsyncTask.Status.PENDING.equals(status)) {
			downloadTask.execute(downloadUrl);
		}
	}

	/**
	 * True from task creation until one of downloadListener's terminal callbacks runs.
	 */
	public static boolean isServiceDownload() {
		return downloadTask != null;
	}

	public static void stopDownload() {
		if (downloadTask != null) {
			downloadTask.pauseDownload();
		}
	}

	/**
	 * 发送数据至handler
	 *
	 * @param handler
	 * @param interFaceData
	 */
	public static void sendMessage(Handler handler, InterFaceData interFaceData) {
		Message message = handler.obtainMessage();
		message.obj = interFaceData;
		// arg1 repeats the tag, but handleMessage reads the tag from the object.
		message.arg1 = interFaceData.getActionTag();
		handler.sendMessage(message);
	}

}
