/*
 * Mutable record that a worker thread fills and HttpPostUtils's handler reads after it crosses
 * threads inside a Message. Each request sets only the fields its handler branch reads, so which
 * fields are null depends on actionTag. The handler may add status, update info and the chosen
 * download path before passing the record on.
 */
package com.example.downloadapk.downApp;

import com.evletix.mobile.basic.ResultBO;

/**
 * 封装接口返回的结果
 *
 */
public class InterFaceData {

	/**
	 * 待执行的更新流程
	 */
	private Status status;
	/**
	 * Set only in the update-switch branch, and only when selectNew is true.
	 */
	private UpdateInfoBO updateInfoBO;
	/**
	 * downloadUrl, pathId, ratio and randNum are filled by selectDownloadUrl from the chosen path
	 * and then sent on to updateRecord. randNum is the random draw turned into a string.
	 */
	private String downloadUrl;
	private String pathId;
	private String ratio;
	private String randNum;

	/**
	 * The three values match update actions 1, 2 and 3 of UpdateInfoBO.
	 */
	public enum Status {
		SHOW_FORCE_UPDATE,// 显示强制更新
		SHOW_UNFORCE_UPDATE,// 显示非强制更新
		INSTALL//安装新版本
	}

	public UpdateInfoBO getUpdateInfoBO() {
		return updateInfoBO;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getRandNum() {
		return randNum;
	}

	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}

	public void setUpdateInfoBO(UpdateInfoBO updateInfoBO) {
		this.updateInfoBO = updateInfoBO;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * 是否调用了getLastVersionId方法
	 */
	private boolean selectNew;

	public boolean isSelectNew() {
		return selectNew;
	}

	public void setSelectNew(boolean selectNew) {
		this.selectNew = selectNew;
	}

	/**
	 * 是否是ios接口
	 */
	private String isIos;
	/**
	 * 是否是ios-7接口
	 */
	private String isIosSeven;

	/**接口url*/
	private String loadUrl;

	/**文件夹名称*/
	private String folderName;

	/**服务器最新版本号*/
	private String releaseCode;

	/**文件名称*/
	private String appName;

	public String getIsIos() {
		return isIos;
	}

	public void setIsIos(String isIos) {
		this.isIos = isIos;
	}

	public String getIsIosSeven() {
		return isIosSeven;
	}

	public void setIsIosSeven(String isIosSeven) {
		this.isIosSeven = isIosSeven;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getReleaseCode() {
		return releaseCode;
	}

	public void setReleaseCode(String releaseCode) {
		this.releaseCode = releaseCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * App类型
	 */
	private String appType;

	/**
	 * 操作系统
	 */
	private String osType;

	/**
	 * 当前app的版本号
	 */
	private String currentVersion;

	/**
	 * The exception caught on the worker thread; it has meaning only when success is false.
	 */
	private Exception e;

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}

	/**
	 * One of HttpPostUtils's tags; it decides which handler branch processes this object.
	 */
	private int actionTag;

	public int getActionTag() {
		return actionTag;
	}

	public void setActionTag(int actionTag) {
		this.actionTag = actionTag;
	}

	/**
	 * 结果集
	 */
	private ResultBO resultBO;

	public ResultBO getResultBO() {
		return resultBO;
	}

	public void setResultBO(ResultBO resultBO) {
		this.resultBO = resultBO;
	}

	/**
	 * False by default, so a reply counts as successful only after the remote call has returned.
	 */
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
