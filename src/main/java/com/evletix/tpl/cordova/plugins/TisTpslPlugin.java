/*
 * Cordova plugin over the TPSL login SDK, whose shared instance comes from
 * TPSL.Companion.getInstance(). loginTPSL reads an integer application id and a return URL, builds
 * a TPSLConfig from them and the fixed SOURCE, and relays the SDK's (success, desc) callback to
 * JavaScript. logout cancels on the same shared instance. getPermissions asks for external storage
 * access when write permission is missing.
 */
package com.evletix.tpl.cordova.plugins;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evletix.life.tpsl_sdk.login.TPSL;
import com.evletix.life.tpsl_sdk.login.TPSLConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class TisTpslPlugin extends CordovaPlugin {

    private static final String SOURCE = "YBTApp"; //来源

    public TisTpslPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("loginTPSL")) {

            // getInt throws JSONException unless index 0 holds a number or a numeric string.
            int applicationId = args.getInt(0);
            String backUrl = args.getString(1);

            this.login(callbackContext, applicationId, backUrl);

            return true;

        } else if (action.equals("getPermissions")) {

            this.getPermissions(callbackContext);

            return true;

        } else if (action.equals("logout")) {

            this.logout(callbackContext);

            return true;

        } else {
            return false;
        }
    }

    private void login(CallbackContext callbackContext, int applicationId, String backUrl) {

        try {

            TPSL tpsl = TPSL.Companion.getInstance();
            TPSLConfig config = new TPSLConfig(applicationId, backUrl, SOURCE);

            // The answer comes later, when the SDK reports, and desc is passed unchanged as the
            // success or error text. Only exceptions thrown while starting login reach the catch
            // below.
            tpsl.login(this.cordova.getContext(), config, (success, desc) -> {
                if (success)
                    callbackContext.success(desc);
                else
                    callbackContext.error(desc);
            });

        } catch (Exception ex) {
            ex.printStackTrace();

            callbackContext.error("登录异常");
        }
    }

    private void logout(CallbackContext callbackContext) {

        try {
            TPSL tpsl = TPSL.Companion.getInstance();
            // Works on the same shared instance that login used; success is sent once cancel
            // returns without throwing.
            tpsl.cancel();

            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error("登出异常");
        }
    }

    private void getPermissions(CallbackContext callbackContext) {

        try {

            int permission = ContextCompat.checkSelfPermission(this.cordova.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            // The read permission is requested only when write is not granted. "OK" is sent right
            // after the requests are made, not after the user answers them.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.cordova.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                ActivityCompat.requestPermissions(this.cordova.getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }

            callbackContext.success("OK");
        } catch (Exception e) {
            e.printStackTrace();

            callbackContext.error("获取权限异常");
        }
    }
}
