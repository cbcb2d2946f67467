/*
 * Cordova bridge to the face SDK. Every call carries the same five leading arguments (base URL,
 * username, password, source system, debug flag), and action-specific ones follow from index 5.
 * For each recognised action, execute first builds a fresh TPFace into the sdk field through
 * initSDK, so the field holds only the latest call's instance. For every action except
 * getPermission, it then runs the matching method. getVersion, login, query, deleteByUid,
 * queryPicture and queryHistory hand a TPFaceResult to answer, which turns it into a {code,
 * message, body} object. registerUI and recognizeUI instead pass lambdas that the SDK calls with
 * the result.
 */
package com.evletix.tpl.cordova.plugins;

import com.evletix.face.api.TPFace;
import com.evletix.face.api.TPFaceConfig;
import com.evletix.face.api.TPFaceResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TisFacePlugin extends CordovaPlugin {

    /**
     * Replaced on every recognised execute by initSDK. The private methods read it, so they rely
     * on initSDK having run earlier in the same call.
     */
    private TPFace sdk;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Read before the action is checked, so every action, including unknown ones, needs at
        // least five arguments. A missing one throws JSONException out of execute.
        String basicUrl = args.getString(0);
        String username = args.getString(1);
        String password = args.getString(2);
        String sourceSys = args.getString(3);
        boolean debug = args.getBoolean(4);

        if (action.equals("getPermission")) {

            // initSDK requests the permissions; the answer says the request was made.
            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            callbackContext.success();

            return true;

        } else if (action.equals("getVersion")) {

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.getVersion(username, password, sourceSys, debug, callbackContext);

            return true;

        } else if (action.equals("login")) {

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.login(username, password, sourceSys, debug, callbackContext);

            return true;

        } else if (action.equals("registerUI")) {

            // Action-specific arguments start at index 5, after the shared five.
            String uid = args.getString(5);
            String utype = args.getString(6);
            String uname = args.getString(7);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.registerUI(username, password, sourceSys, debug, uid, utype, uname, callbackContext);

            return true;

        } else if (action.equals("recognizeUI")) {

            String uid = args.getString(5);
            String sequenceNo = args.getString(6);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.recognizeUI(username, password, sourceSys, debug, uid, sequenceNo, callbackContext);

            return true;

        } else if (action.equals("query")) {

            String uid = args.getString(5);
            String beginDate = args.getString(6);
            String endDate = args.getString(7);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.query(username, password, sourceSys, debug, uid, beginDate, endDate, callbackContext);

            return true;

        } else if (action.equals("deleteByUid")) {

            String uid = args.getString(5);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.deleteByUid(username, password, sourceSys, debug, uid, callbackContext);

            return true;

        } else if (action.equals("queryPicture")) {

            String uid = args.getString(5);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.queryPicture(username, password, sourceSys, debug, uid, callbackContext);

            return true;

        }else if (action.equals("queryHistory")) {

            // sequenceNo at index 6 selects the lookup form in queryHistory. An empty or null
            // value falls back to the dates at indexes 7 and 8.
            String uid = args.getString(5);
            String sequenceNo = args.getString(6);
            String beginDate = args.getString(7);
            String endDate = args.getString(8);

            this.initSDK(basicUrl, username, password, sourceSys, debug, callbackContext);

            this.queryHistory(username, password, sourceSys, debug, uid, sequenceNo, beginDate, endDate, callbackContext);

            return true;

        } else {
            // Unknown actions return false without creating an SDK instance.
            return false;
        }
    }

    /**
     * Builds the config from the call's credentials and debug flag plus fixed recognition
     * settings, then has the SDK request permissions through the current activity before it is
     * initialised.
     */
    private void initSDK(String basicUrl, String username, String password, String sourceSys, boolean debug, CallbackContext callbackContext) {

        this.sdk = new TPFace();

        TPFaceConfig tpFaceConfig = new TPFaceConfig();
        tpFaceConfig.setUsername(username);
        tpFaceConfig.setPassword(password);
        tpFaceConfig.setSourceSys(sourceSys);
        tpFaceConfig.setDebug(debug);
        tpFaceConfig.setBasicUrl(basicUrl);

        tpFaceConfig.setRecogNumber(1);
        tpFaceConfig.setFaceMargin(1);
        tpFaceConfig.setScreenMargin(1);
        tpFaceConfig.setFaceMin(16);
        tpFaceConfig.setRecogFaceTime(15L);

        // Runs on every recognised action, before init, so each call repeats the permission
        // request.
        this.sdk.getPermission(this.cordova.getActivity());
        this.sdk.init(tpFaceConfig);

    }

    private void getPermission(String username, String password, String sourceSys, boolean debug, CallbackContext callbackContext) {

        this.sdk.getPermission(this.cordova.getActivity());

    }

    private void getVersion(String username, String password, String sourceSys, boolean debug, CallbackContext callbackContext) {

        TPFaceResult tpFaceResult = new TPFaceResult();
        // getversion returns only the response text, so that text is wrapped in a new TPFaceResult
        // to reuse answer, which then decides by that object's result field.
        tpFaceResult.setResponse(this.sdk.getversion());
        this.answer(tpFaceResult, "获取版本失败", callbackContext);
    }

    private void login(String username, String password, String sourceSys, boolean debug, CallbackContext callbackContext) {

        // The TPFaceResult returned by login goes straight to answer.
        this.answer(this.sdk.login(), "登录失败", callbackContext);
    }

    /**
     * Same answer as registerUI's: result 0 gives code OK with the SDK's response as body, any other
     * result an error with the code in the message.
     */
    private void answer(TPFaceResult tpFaceResult, String failMessage, CallbackContext callbackContext) {

        JSONObject response = new JSONObject();
        try {
            // Starts from the raw text, so a parse failure below leaves the text unchanged.
            Object body = tpFaceResult.getResponse();
            try {
                // nextValue reads only the first value. Text {"a":1} becomes a JSONObject, [1,2] a
                // JSONArray, and a bare word like ok a String. Malformed text such as [1,2 throws,
                // and the raw text stays. A null response raises NullPointerException, also
                // caught; JSONObject.put with that null body then leaves no body key.
                body = new JSONTokener(tpFaceResult.getResponse()).nextValue();
            } catch (JSONException | NullPointerException e) {
                // not JSON: the text itself
            }
            if (tpFaceResult.getResult() == 0) {
                response.put("code", "OK");
                response.put("message", "成功");
                response.put("body", body);
                callbackContext.success(response);
            } else {
                response.put("code", "ERROR");
                // The result code is appended in brackets, e.g. failMessage 登录失败 with result 3
                // gives 登录失败[3].
                response.put("message", failMessage + "[" + tpFaceResult.getResult() + "]");
                response.put("body", body);
                callbackContext.error(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Fallback JSON written by hand, sent only when building the response object throws.
            callbackContext.error("{\"code\": \"ERROR\", \"message\": \"" + failMessage + "\"}");
        }
    }

    private void registerUI(String username, String password, String sourceSys, boolean debug, String uid, String utype, String uname, CallbackContext callbackContext) {

        // login runs before the SDK operation. Its result is not checked, and only the operation's
        // result reaches the caller.
        this.sdk.login();

        // The answer is sent from the lambda when the SDK delivers the result, not when registerUI
        // returns. Unlike answer, it sends no body.
        this.sdk.registerUI(uid, utype, uname, this.cordova.getContext(), (tpFaceResult) -> {

            JSONObject response = new JSONObject();
            try {
                if (tpFaceResult.getResult() == 0) {
                    response.put("code", "OK");
                    response.put("message", "成功");
                    callbackContext.success(response);
                } else {
                    response.put("code", "ERROR");
                    response.put("message", "人脸录入失败[" + tpFaceResult.getResult() + "]");
                    callbackContext.error(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("{\"code\": \"ERROR\", \"message\": \"人脸录入失败\"}");
            }
        });
    }

    private void recognizeUI(String username, String password, String sourceSys, boolean debug, String uid, String sequenceNo, CallbackContext callbackContext) {

        this.sdk.login();

        // The trailing context and 0 are passed to the SDK as given; the lambda below answers once
        // the SDK reports.
        this.sdk.recognizeUI(uid, sequenceNo, (tpFaceResult) -> {

            JSONObject response = new JSONObject();
            try {
                if (tpFaceResult.getResult() == 0) {
                    JSONObject body = new JSONObject();
                    // imageUrl is sent on both outcomes. The SDK's result message is the success
                    // message, or is appended to the failure text, e.g. 人脸识别失败[2], followed by
                    // that message.
                    body.put("imageUrl", tpFaceResult.getImageUrl());

                    response.put("code", "OK");
                    response.put("message", tpFaceResult.getResultMessage());
                    response.put("body", body);
                    callbackContext.success(response);
                } else {

                    JSONObject body = new JSONObject();
                    body.put("imageUrl", tpFaceResult.getImageUrl());

                    response.put("code", "ERROR");
                    response.put("message", "人脸识别失败[" + tpFaceResult.getResult() + "], " + tpFaceResult.getResultMessage());
                    response.put("body", body);
                    callbackContext.error(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("{\"code\": \"ERROR\", \"message\": \"人脸识别失败\"}");
            }

        }, this.cordova.getContext(), 0);
    }

    private void query(String username, String password, String sourceSys, boolean debug, String uid, String beginDate, String endDate, CallbackContext callbackContext) {

        this.sdk.login();

        this.answer(this.sdk.query(uid, beginDate, endDate), "人脸信息查询失败", callbackContext);
    }

    private void deleteByUid(String username, String password, String sourceSys, boolean debug, String uid, CallbackContext callbackContext) {

        this.sdk.login();

        this.answer(this.sdk.delete(uid), "人脸信息删除失败", callbackContext);
    }

    private void queryPicture(String username, String password, String sourceSys, boolean debug, String uid, CallbackContext callbackContext) {

        this.sdk.login();

        this.answer(this.sdk.queryPicture(uid), "图片查询失败", callbackContext);
    }

    private void queryHistory(String username, String password, String sourceSys, boolean debug, String uid, String sequenceNo, String beginDate, String endDate, CallbackContext callbackContext) {

        this.sdk.login();

        // the sequenceNo form when a sequenceNo is given, else the date range
        TPFaceResult tpFaceResult = sequenceNo == null || sequenceNo.isEmpty()
                ? this.sdk.queryHistory(uid, beginDate, endDate)
                : this.sdk.queryHistory(uid, sequenceNo);
        this.answer(tpFaceResult, "日志查询失败", callbackContext);
    }
}
