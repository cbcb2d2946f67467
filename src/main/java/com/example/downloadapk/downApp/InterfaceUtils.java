/*
 * Parses the service's ResultBO payloads. It reads the update switch, picks a weighted download
 * path by a random draw, and turns version data into an UpdateInfoBO carrying an update action.
 * Each method casts getResultObj to the map or list shape it expects for that call.
 */
package com.example.downloadapk.downApp;

import android.os.Environment;

import com.evletix.mobile.basic.ResultBO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterfaceUtils {
	public static boolean rangeDownload = true;

    public static boolean isRangeDownload() {
		return rangeDownload;
	}

    public static void setRangeDownload(boolean rangeDownload) {
		InterfaceUtils.rangeDownload = rangeDownload;
	}

    /**
     * True only when the "switch" entry is exactly "Y"; a missing key gives false.
     */
    public static boolean selectNewMode(ResultBO resultBO) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) resultBO.getResultObj();
		String downloadSwitch = map.get("switch");
		return "Y".equals(downloadSwitch);
	}

	/**
	 * Fills the record from the first path by default, then overwrites those values with the first
	 * path whose interval contains the random draw. It returns null only for a null or empty path
	 * list.
	 */
	public static InterFaceData selectDownloadUrl(InterFaceData interFaceData) {
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> paths = (ArrayList<HashMap<String, String>>) interFaceData
				.getResultBO().getResultObj();
		double random = Math.random();// 0~1
		if (paths != null && paths.size() != 0) {
			Map<String, String> firstPath = paths.get(0);
			String firstDownloadPath = firstPath.get("updatedownloadPath");

			interFaceData.setPathId(firstPath.get("pathId"));
			interFaceData.setRatio(firstPath.get("pathRatio"));
			interFaceData.setDownloadUrl(firstDownloadPath);
			interFaceData.setRandNum(random+"");
			// Both ends of each interval count. With ranges 0–0.3 and 0.3–1, a draw of 0.42 picks
			// the second entry and a draw of exactly 0.3 picks the first. An entry with missing or
			// non-numeric bounds is skipped after its exception is printed, and if no entry
			// matches, the first entry's values stay.
			for (Map<String, String> path : paths) {
				try {
					String minInterval = path.get("minInterval");
					String maxInterval = path.get("maxInterval");

					double min = Double.parseDouble(minInterval);
					double max = Double.parseDouble(maxInterval);

					if (random >= min && random <= max) {
						String downloadPath = path.get("updatedownloadPath");
						interFaceData.setPathId(path.get("pathId"));
						interFaceData.setRatio(path.get("pathRatio"));
						interFaceData.setRandNum(random+"");
						interFaceData.setDownloadUrl(downloadPath);
						return interFaceData;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return interFaceData;

		} else {
			return null;
		}

	}

	public static UpdateInfoBO getUpdateInfo(ResultBO resultBO,
			String currentVersion, String appName,
			String folderName) {

		UpdateInfoBO updateInfoBO = new UpdateInfoBO();
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) resultBO.getResultObj();

		String updateTips = map.get("UPDATE_TIPS");
		// "a#b" gives ["a","b"]; a missing key leaves an empty array rather than null.
		String[] tips = new String[]{};
		if(updateTips!=null){
			tips = updateTips.split("#");
		}

		try {
			// A missing or non-numeric FILE_SIZE leaves fileLength at 0.
			long fileSize = Long.parseLong(map.get("FILE_SIZE"));
			updateInfoBO.setFileLength(fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateInfoBO.setUpdateTips(tips);

		String updateCycle = map.get("UPDATE_CYCLE");

		if(!(updateCycle==null)){
			int cycle = Integer.parseInt(updateCycle);
			updateInfoBO.setCycle(cycle);
		}

		updateInfoBO.setHaveUpdate(false);// 默认无最新版
		// Any difference from RELEASE_CODE counts as an update, including an older server version.
		// Only an exact string match leaves haveUpdate false and updateAction at -1.
		if (!(currentVersion.equals(map.get("RELEASE_CODE")))) {
			updateInfoBO.setHaveUpdate(true);


			String releaseCode = map.get("RELEASE_CODE");

			updateInfoBO.setReleaseCode(releaseCode);


			String forceUpdate = map.get("FORCEUPDATE");
			String activeUpdate = map.get("HAVE_ACTIVE");
			String freeUpdate = map.get("FREEUPDATE");
			updateInfoBO.setFreeUpdate(freeUpdate);

				// HAVE_ACTIVE "Y" overrides FORCEUPDATE, so either flag set to "Y" gives action 1.
				// freeUpdate is then set to "N", which stops the handler from downloading
				// automatically.
				if ("Y".equals(activeUpdate)) {
					forceUpdate = activeUpdate;
				}
				if ("Y".equals(forceUpdate)) {
					updateInfoBO.setUpdateAction(1);
					updateInfoBO.setFreeUpdate("N");
					return updateInfoBO;

				} else {
					// For example, appName "shop", release "2.0" and folder "apk" check <external
					// storage>/apk/shop.2.0.apk. If its length equals FILE_SIZE, the download is
					// complete (action 3); otherwise, including when the file is missing, the
					// optional prompt is shown (action 2).
					String fileName = appName+"." + releaseCode + ".apk";
					String savePath = Environment.getExternalStorageDirectory()
							.getPath()
							+ File.separator + folderName;
                    File checkFile = new File(savePath + File.separator
                            + fileName);
					if (!checkFile.exists()) {
						updateInfoBO.setUpdateAction(2);
						return updateInfoBO;
					}
					long lastDownload = checkFile.length();
					long totalLength = updateInfoBO.getFileLength();
					if (lastDownload == totalLength) {
						updateInfoBO.setUpdateAction(3);
					} else {
						updateInfoBO.setUpdateAction(2);
					}
				}

		}

		return updateInfoBO;

	}


}
