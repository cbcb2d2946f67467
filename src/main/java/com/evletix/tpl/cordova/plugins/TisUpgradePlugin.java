/*
 * Cordova plugin that checks a server for a newer build of this app and walks the user through
 * download and install. execute appends a fixed servlet path to the server URL and routes by
 * action. autoUpdate asks HttpPostUtils.updateSwitch whether the new channel is on and which
 * status applies, answering JavaScript directly for no channel, no update or failure. For update
 * statuses it opens showUpdateDialog, whose confirm button shows a progress dialog and starts the
 * download. Once progress reaches 100, it checks that the saved APK is signed like the installed
 * app before launching the installer and exiting the process.
 */
package com.evletix.tpl.cordova.plugins;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evletix.tpl.cordova.plugins.utils.PackageUtils;
import com.evletix.tpl.tis.app.R;
import com.example.downloadapk.downApp.HttpPostUtils;
import com.example.downloadapk.downApp.InterFaceData;
import com.example.downloadapk.downApp.InterfaceListener;
import com.example.downloadapk.downApp.InterfaceUtils;
import com.example.downloadapk.downApp.UpdateInfoBO;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TisUpgradePlugin extends CordovaPlugin {

    public TisUpgradePlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        String serverUrl = args.getString(0);
        // The path is appended by plain concatenation and only to a non-empty URL. A base ending
        // in /app/ yields /app/mobile/servlet/..., so the base is expected to end with a slash.
        if (serverUrl != null && !"".equals(serverUrl)) {
            serverUrl += "mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl";
        }

        String appType = args.getString(1);
        // Every action requires three arguments.
        int reqSeq = args.getInt(2);

        if (action.equals("autoUpdate")) {

            this.autoUpdate(serverUrl, appType, reqSeq, callbackContext);

            return true;

        } else if (action.equals("checkingChannel")) {

            this.checkingChannel(serverUrl, appType, reqSeq, callbackContext);

            return true;

        } else if (action.equals("checkingUpdates")) {

            this.checkingUpdates(serverUrl, appType, reqSeq, callbackContext);

            return true;

        } else if (action.equals("isLatestVersion")) {

            this.isLatestVersion(serverUrl, appType, reqSeq, callbackContext);

            return true;

        } else if (action.equals("remindUpdate")) {

            this.remindUpdate(serverUrl, appType, reqSeq, callbackContext);

            return true;

        } else {
            return false;
        }
    }

    /**
     * forceable only changes the first button: when forced it is labelled as quitting and ends the
     * process, otherwise it just closes the dialog.
     */
    private void showUpdateDialog(String serverUrl, boolean forceable, InterFaceData interFaceData) {

        Dialog dialog = new Dialog(this.cordova.getActivity(), R.style.DialogTheme);
        // Neither the back key nor an outside touch closes it, so the user has to pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this.cordova.getActivity(), R.layout.tis_dialog_upgrade, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        UpdateInfoBO updateInfoBO = interFaceData.getUpdateInfoBO();

        TextView content = dialog.findViewById(R.id.content);

        Button laterButton = dialog.findViewById(R.id.button1);
        Button confirmButton = dialog.findViewById(R.id.confirm);

        laterButton.setText(forceable ? "退出应用" : "下次更新");

        // Tips are joined one per line, and an empty list falls back to a generic prompt.
        // getUpdateTips must not be null, or the loop throws.
        String tips = "";
        for (String tip : updateInfoBO.getUpdateTips()) {
            tips += tip + "\n";
        }
        if (tips.length() == 0) {
            tips = "已有新版本，请更新！";
        }
        content.setText(tips);

        laterButton.setOnClickListener((v)->{
            dialog.dismiss();

            if (forceable) {
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        confirmButton.setOnClickListener((v)->{
            dialog.dismiss();

            // 进入下载Progress对话框
            Dialog progressDialog = new Dialog(this.cordova.getActivity(), R.style.DialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            View progressView = View.inflate(this.cordova.getActivity(), R.layout.tis_dialog_upgrade_progress, null);
            progressDialog.setContentView(progressView);
            Window progressWindow = progressDialog.getWindow();
            progressWindow.setGravity(Gravity.CENTER);
            progressWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();

            ProgressBar progressBar = progressView.findViewById(R.id.progress);

            // Progress is shown on the bar and re-shows the dialog if it was hidden. Only a
            // value of 100 or more leads to locating and installing the APK.
            HttpPostUtils.getUpdateDownloadPath((progress) -> {

                Log.d("TisUpgradePlugin", "download progress: " + progress);

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                progressBar.setProgress(progress);

                if (progress >= 100) {

                    // The path must match where the download utility saves the file: external
                    // storage, then the folder, then appName.releaseCode.apk, e.g.
                    // evletix_tis/App.12.apk.
                    String path= Environment.getExternalStorageDirectory().getPath() + File.separator + interFaceData.getFolderName() + File.separator + interFaceData.getAppName() + "." + updateInfoBO.getReleaseCode() +".apk";
                    File apkfile = new File(path);

                    // A missing file makes this event return quietly and leaves the progress
                    // dialog open.
                    if (!apkfile.exists()) {
                        return;
                    }

                    // Install goes ahead only when the signatures match. On a mismatch the dialog
                    // is closed and nothing is reported to JavaScript.
                    if (!hasSameSigner(apkfile)) {
                        Log.w("TisUpgradePlugin", "downloaded package signer does not match installed app");
                        progressDialog.dismiss();
                        return;
                    }

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    Uri apkUri;

                    // From Android 7 (N) on, file URIs cannot be handed to other apps, so a
                    // FileProvider content URI with read permission is used. Its authority is the
                    // package name, which has to match a provider declared for this app.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        apkUri= FileProvider.getUriForFile(this.cordova.getContext(), PackageUtils.getPackageName(this.cordova.getContext()), apkfile);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        apkUri= Uri.fromFile(apkfile);
                    }
                    installIntent.setDataAndType(apkUri,"application/vnd.android.package-archive");

                    this.cordova.getActivity().startActivityForResult(installIntent, 123);

                    progressDialog.dismiss();

                    // The process exits right after the installer is started, so no result for
                    // request 123 is ever delivered here.
                    System.exit(0);
                }
            }, serverUrl, interFaceData.getAppType(), interFaceData.getOsType(), interFaceData.getAppName(), interFaceData.getReleaseCode(), interFaceData.getFolderName());
        });
    }

    /**
     * Compares signer sets, ignoring order and duplicates: an archive signed {A} matches an
     * installed app signed {A}, while {A} against {A, B} does not. Missing or empty signature data
     * on either side, or any exception, counts as a mismatch.
     */
    private boolean hasSameSigner(File apkfile) {
        try {
            PackageManager pm = this.cordova.getContext().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(this.cordova.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void autoUpdate(String serverUrl, String appType, int reqSeq, CallbackContext callbackContext) {

        // 检查更新
        String currentVersion = PackageUtils.getVersionName(this.cordova.getContext()); //当前版本号
        String apkPrefix = PackageUtils.getAppName(this.cordova.getContext()); //apk名称前缀

        // Sent to updateSwitch as the download folder; showUpdateDialog later builds the install
        // path from interFaceData.getFolderName().
        String folderName = "evletix_tis"; // 下载，安装包放置文件夹

        HttpPostUtils.updateSwitch(new InterfaceListener() {
            @Override
            public void success(InterFaceData interFaceData) {

                // 是否选用新接口
                boolean selectNew = interFaceData.isSelectNew();

                // When the switch reports the new interface as off, the caller gets
                // ERROR_NO_CHANNEL and no dialog appears.
                if (!selectNew) {

                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", "ERROR_NO_CHANNEL");
                        response.put("message", "下载通道不可用");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackContext.error(response);

                } else {

                    // Range downloads are switched off before any download can start from the
                    // dialog.
                    InterfaceUtils.setRangeDownload(false);

                    InterFaceData.Status currentStatus = interFaceData.getStatus();

                    // A null status means no update and is answered as success with NO_UPDATE.
                    // Forced and unforced statuses open the dialog accordingly, and INSTALL opens
                    // it as unforced. The dialog paths send no answer to JavaScript.
                    if (currentStatus == null) {

                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", "NO_UPDATE");
                            response.put("message", "无版本更新");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(response);

                    } else if (currentStatus.equals(InterFaceData.Status.SHOW_FORCE_UPDATE)) {

                        // 强制更新
                        showUpdateDialog(serverUrl, true, interFaceData);

                    } else if (currentStatus.equals(InterFaceData.Status.SHOW_UNFORCE_UPDATE)) {

                        // 非强制更新
                        showUpdateDialog(serverUrl, false, interFaceData);

                    } else if (currentStatus.equals(InterFaceData.Status.INSTALL)) {

                        showUpdateDialog(serverUrl, false, interFaceData);
                    }
                }
            }

            @Override
            public void failed(InterFaceData interFaceData) {

                JSONObject response = new JSONObject();
                try {
                    response.put("code", "ERROR");
                    response.put("message", "检测失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A failed check is answered with code ERROR; the JSONException catch above still
                // lets the possibly partial object be sent.
                callbackContext.error(response);

            }
        }, serverUrl, currentVersion, appType, "0", "0", "0", apkPrefix, folderName);

    }

    private void checkingChannel(String serverUrl, String appType, int reqSeq, CallbackContext callbackContext) {
    }

    private void checkingUpdates(String serverUrl, String appType, int reqSeq, CallbackContext callbackContext) {
    }

    private void isLatestVersion(String serverUrl, String appType, int reqSeq, CallbackContext callbackContext) {
    }

    private void remindUpdate(String serverUrl, String appType, int reqSeq, CallbackContext callbackContext) {
    }

}
