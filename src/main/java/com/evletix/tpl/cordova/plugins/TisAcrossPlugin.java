/*
 * Cordova plugin that lets the web layer hand off to another app and read local app data. execute
 * routes each action name to a private method by string comparison, and each of those methods
 * answers once through the given CallbackContext, with either success or error. open launches a
 * fixed component in another package, passing the credential and token as extras. When that launch
 * throws, it falls back to a browser view of a download page resolved against the WebView's
 * current URL. info reads this package's version, plant returns a fixed JSON pair, and
 * openPlanPage starts ProductsActivity.
 */
package com.evletix.tpl.cordova.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TisAcrossPlugin extends CordovaPlugin {

    public TisAcrossPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Arguments are read by position, and JSONArray.getString throws JSONException when an
        // index is missing. That exception propagates out of execute before any callback is made.
        if (action.equals("open")) {

            String maCode = args.getString(0);
            String credential = args.getString(1);
            String urlCode = args.getString(2);

            this.open(maCode, credential, urlCode, callbackContext);

            return true;

        } else if (action.equals("plant")) {

            String maCode = args.getString(0);

            this.plant(maCode, callbackContext);

            return true;

        } else if (action.equals("info")) {

            this.info(callbackContext);

            return true;

        } else if (action.equals("openPlanPage")) {

            this.openPlanPage(callbackContext);

            return true;

        } else {
            // False tells Cordova the action name is unknown, so the JavaScript side gets an
            // invalid-action error without this class calling back.
            return false;
        }
    }

    private void openPlanPage(CallbackContext callbackContext){
        try {
            // Starts an activity of this app with a fixed url extra; any exception while building
            // or launching it yields the error callback.
            Intent planIntent = new Intent(this.cordova.getContext(), ProductsActivity.class);
            planIntent.putExtra("url", "http://www.baidu.com");
            this.cordova.getActivity().startActivity(planIntent);

            callbackContext.success("跳转成功");
        } catch (Exception e) {
            e.printStackTrace();

            callbackContext.error("参数为空.");
        }
    }

    private void open(String maCode, String credential, String urlCode, CallbackContext callbackContext) {

        // Only credential and urlCode are checked. A null or empty value in either ends the call
        // with an error before any launch is tried.
        if (credential == null || credential.length() <= 0 || urlCode == null || urlCode.length() <= 0) {

            callbackContext.error("参数为空.");
            return ;
        }

        try {
            // With an explicit component, startActivity throws ActivityNotFoundException when that
            // package or activity is absent on the device, and that sends control into the
            // download fallback below.
            ComponentName componentName = new ComponentName("com.evletix.intserv.coverage.bankinsu", "com.evletix.coverage.activity.LeadActivity");
            Intent intent = new Intent();
            intent.putExtra("userName", credential);
            intent.putExtra("WINTOKEN", urlCode);
            intent.putExtra("isFromYB", true);
            intent.setComponent(componentName);

            this.cordova.getActivity().startActivity(intent);

            callbackContext.success("跳转成功");
        } catch (Exception e) {
            // Any exception from the launch lands here. The download page is the page server's
            // /downloadServlet; when nothing can open it either, the caller receives an error.
            e.printStackTrace();

            //没有安装APP跳转到下载页面
            Intent downloadIntent = new Intent();
            downloadIntent.setAction(Intent.ACTION_VIEW);
            try {
                // URI.resolve with an absolute path keeps the scheme, host and port of the current
                // page and replaces the whole path. For example, a page on host h, port 8080, path
                // /app/index.html resolves to host h, port 8080, path /downloadServlet. A null
                // page URL makes URI.create throw and leads to the error callback.
                Uri downloadUri = Uri.parse(java.net.URI.create(this.webView.getUrl()).resolve("/downloadServlet").toString());
                downloadIntent.setData(downloadUri);
                this.cordova.getActivity().startActivity(downloadIntent);

                callbackContext.success("您没有安装APP,跳转到下载页面");
            } catch (Exception e1) {
                e1.printStackTrace();

                callbackContext.error("您没有安装APP,无法打开下载页面");
            }
        }

    }

    private void plant(String maCode, CallbackContext callbackContext) {

        try {

            JSONObject plant = new JSONObject();
            // The reply is always the object {plantId, dstPlantId} with constant numbers, whatever
            // maCode holds.
            plant.put("plantId", 174);
            plant.put("dstPlantId", 154);
            callbackContext.success(plant);

        } catch (JSONException e) {
            e.printStackTrace();

            callbackContext.error("数据异常");
        }
    }

    private void info(CallbackContext callbackContext) {

        try {

            Context context = this.cordova.getContext();
            PackageManager manager = context.getPackageManager();
            // Flag 0 asks for no extra package data; only the version fields are read.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;

            JSONObject version = new JSONObject();
            // versionCode is sent as text, e.g. 12 becomes "12", so the JavaScript side receives
            // strings for both fields.
            version.put("versionCode", "" + versionCode);
            version.put("versionName", versionName);

            callbackContext.success(version);
        } catch (JSONException e) {
            e.printStackTrace();

            callbackContext.error("数据异常");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            callbackContext.error("获取异常");
        }
    }
}
