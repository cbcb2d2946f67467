/*
 * Remote service contract reached through a proxy that MyHessianProxyFactory creates for loadUrl
 * on each call, always from a worker thread.
 */
package com.example.downloadapk.downApp;

import com.evletix.mobile.basic.ResultBO;

public interface InterfaceMethod {

	ResultBO updateSwitch(String appType);

	ResultBO getLastVersionId(String currentVersion, String appType,
			String isIos, String isIosSeven);

	ResultBO getUpdateDownloadPath(String appType, String osType);

	void updateRecord(String appType, String pathId, String url, String ratio,
			String randNum);

}
