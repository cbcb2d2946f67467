/*
 * Exposes a face SDK facade: init stores a TPFaceConfig and builds a FaceService for its base URL,
 * and login trades the configured username and password for a session token. The query, delete,
 * picture and history calls then post form bodies through that service and wrap the answer. Every
 * network call blocks on the service's first emission and ends in getResultData, which fills and
 * returns the one shared TPFaceResult with a request dump and the elapsed time. registerUI and
 * recognizeUI do no network work themselves; they park the callback on the target activity and
 * launch it with the config copied into intent extras. Calls must run in the order init, then
 * login, because every other entry point refuses to run while param is null or token is empty.
 */
package com.evletix.face.api

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.util.Log

import com.evletix.face.callback.TPFaceCallback
import com.evletix.face.service.FaceService
import com.evletix.face.service.HeadTokenIntercepter
import com.evletix.face.service.ServiceManager
import com.evletix.face.service.model.DeleteResponse
import com.evletix.face.service.model.LoginResponse
import com.evletix.face.service.model.QueryHistoryResponse
import com.evletix.face.service.model.RecordResponse
import com.evletix.face.ui.FaceRecognizeActivity
import com.evletix.face.ui.FaceRegisterActivity
import com.evletix.face.utils.Constants
import com.evletix.face.utils.RequestUtils
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDector
import com.google.gson.Gson

import okhttp3.FormBody

class TPFace {
    /**
     * Built only by setUrl. Every use sits behind the param null check, and init sets param before
     * it calls setUrl, so no call reaches the service before init.
     */
    private lateinit var service: FaceService
    /**
     * The complete Authorization value for the session: "Basic " plus the Base64 of token:unused.
     * It starts empty and is assigned only in login, when the answer carries a token. Every entry
     * point except login refuses to run while it is empty.
     */
    private var token: String = ""
    private var url: String = ""
    private var isDebug: Boolean = false
    /**
     * Stamped just before each network call and read by getResultData. A result's duration
     * therefore runs from the most recent stamp to the moment that result is built.
     */
    private var startTime: Long? = 0
    private var endTime: Long? = 0
    private var param: TPFaceConfig? = null
    /**
     * A single instance reused by every call: each getResultData and each UI failure overwrites
     * its fields. A result returned earlier therefore changes when the next call runs.
     */
    private var tpFaceResult = TPFaceResult()
    /**
     * Gson re-serialization of the last response object. getResultData(resCode) reads it, so the
     * current call must assign it before that overload runs.
     */
    private var responseJSON: String? = null
    /**
     * A readable dump of the last request (URL, endpoint name, Authorization value and form
     * fields), placed in TPFaceResult.parameters.
     */
    private lateinit var request: String
    private lateinit var duration: String
    /**
     * Checked one by one by hasPermissions and requested as one batch by getPermission.
     */
    private val PERMISSIONS = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.INTERNET
    )


    /**
     * 初始化请调用该方法
     * @param param  初始化的请求参数
     */
    fun init(param: TPFaceConfig) {
        // param is assigned first because it is the flag every other entry point tests. Calling
        // init again replaces the config and rebuilds the service but keeps the session token.
        this.param = param
        this.isDebug = param.debug
        setUrl(param.basicUrl)
    }

    private fun setUrl(url: String) {
        this.url = url
        // The shared base URL is assigned before ServiceManager is constructed, so the service
        // created on the next line is built after the new URL is in place.
        ServiceManager.baseUrl = url
        this.service = ServiceManager().createService(FaceService::class.java)
    }

    /**
     * Blocks the calling thread until the login answer arrives. It first sends HTTP Basic
     * credentials, then swaps them for the session token from the answer. On any exception it
     * reports HTTP_NOT_EXIST.
     */
    fun login(): TPFaceResult {
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        } else {
            val head: String = "${param?.username}:${param?.password}"
            // Standard Basic header: username a and password b give "a:b", whose Base64 is "YTpi",
            // so the value is "Basic YTpi". NO_WRAP stops android.util.Base64 from adding line
            // breaks, which would corrupt a header value.
            val headValue: String = "Basic " + Base64.encodeToString(head.toByteArray(), Base64.NO_WRAP)
            startTime = System.currentTimeMillis()
            try {
                request = "url:$url" +
                        "token" +
                        "\n请求参数：\n{\n" +
                        "Authorization: $headValue" +
                        "\n}\n"
                // Set before service.login() so that HeadTokenIntercepter holds the credentials,
                // not an older session token, while the login request runs.
                HeadTokenIntercepter.token = headValue
                // blockingFirst waits for the first emitted item and rethrows any error the stream
                // signals, which lands in the catch below. The object is turned back into JSON so
                // the raw answer can be returned as the response text.
                responseJSON = Gson().toJson(
                        service.login().blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                // The earlier session token, if any, goes back in place of the credentials.
                HeadTokenIntercepter.token = token
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, LoginResponse::class.java)
                // The session token is sent as a Basic username with the fixed password "unused".
                // An answer without a token (e.g. wrong credentials) keeps the earlier token.
                if (res.token != null) {
                    val tokenCredentials: String = res.token + ":unused"
                    token = "Basic " + Base64.encodeToString(tokenCredentials.toByteArray(), Base64.NO_WRAP)
                }
                // Replaces the credentials set above, so every later request carries the session
                // token (the earlier one when the answer has none) instead.
                HeadTokenIntercepter.token = token
                // The reported status comes from resCode alone, whether or not a token was stored
                // above.
                getResultData(res.resCode)
            }
        }
    }

    /**
     * 人脸注册
     * @param uid 必传字段 由客户接入定制，可与统一客户ID进行一一映射
     * @param utype 必传字段 由客户接入定制
     * @param uname 必传字段 用户姓名
     * @param context 对应app的上下文
     * @param callback 对应人脸录入状态的回调
     */
    fun registerUI(uid: String, utype: String, uname: String, context: Context, callback: TPFaceCallback) {
        // The callback is stored on the activity before any check, so the failure paths also leave
        // it in place. The failures themselves are reported at once through onRecognize, using the
        // shared tpFaceResult.
        FaceRegisterActivity.tpFaceCallback = callback
        if (param == null) {
            tpFaceResult.result = Constants.NOT_INIT_SDK
            tpFaceResult.response = "请先初始化sdk"
            callback.onRecognize(tpFaceResult)
        }
        else if (token == "") {
            tpFaceResult.result = Constants.NOT_EXIST_TOKEN
            tpFaceResult.response = "token缺失，请重新登录吧"
            callback.onRecognize(tpFaceResult)
        }
        else {
            // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
            // Android requires that flag when an activity is started from other kinds of context.
            val intent: Intent = Intent(context, FaceRegisterActivity::class.java)
            try {
                // Keys are plain strings that the receiving activity has to look up exactly as
                // written. The param?. calls are needed because param is a mutable property that
                // Kotlin cannot smart-cast, even though it was checked above.
                intent.putExtra("uid", uid)
                intent.putExtra("utype", utype)
                intent.putExtra("uname", uname)
                intent.putExtra("sourceSys", param?.sourceSys)
                intent.putExtra("isdebug", isDebug)
                intent.putExtra("basicurl", url)
                intent.putExtra("recogFaceCount", param?.recordFaceCount)
                intent.putExtra("min_face_size", param?.faceMin)
                intent.putExtra("face_margin", param?.faceMargin)
                intent.putExtra("screen_margin", param?.screenMargin)
                intent.putExtra("auto_delete", param?.autoDelete)
                intent.putExtra("registertime", param?.registerFaceTime)
                intent.putExtra("baidutimeout", param?.verifyFaceTimeOut)
                intent.putExtra("facemovey", param?.faceMoveY)
                intent.putExtra("registercenteroffset", param?.registerCenterOffset)
                intent.putExtra("registerwidterate", param?.registerWidthRate)
                intent.putExtra("registeralpha", param?.registerMaskAlpha)
                intent.putExtra("isphone", param?.phone)
                intent.putExtra("minQuality", param?.registerQuality)
                intent.putExtra("minIntensity", param?.registerIntensityLow)
                intent.putExtra("maxIntensity", param?.registerIntensityHigh)
                intent.putExtra("modelversion", param?.modelVersion)
                intent.putExtra("debugLog", param?.debugLog)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.i(TAG, "regeister face has recorded exception")
            }
            // startActivity returns at once and this method gives nothing back. Any outcome from
            // the screen can reach the caller only through the callback stored above.
            context.startActivity(intent)
        }
    }

    /**
     * 人脸识别
     * @param uid 必传字段 由客户接入定制，可与统一客户ID进行一一映射
     * @param sequenceNo 必传字段 交易流水号
     * @param callback 对应人脸识别状态的回调
     * @param context 对应app的上下文
     * @param flag 必传字段 活体识别方式，传给识别页面
     */
    fun recognizeUI(uid: String, sequenceNo: String, callback: TPFaceCallback, context: Context, flag: Int) {
        // Same flow as registerUI, but it stores the callback on FaceRecognizeActivity and
        // launches that activity.
        FaceRecognizeActivity.tpFaceCallback = callback
        if (param == null) {
            tpFaceResult.result = Constants.NOT_INIT_SDK
            tpFaceResult.response = "请先初始化sdk"
            callback.onRecognize(tpFaceResult)
        }
        else if (token == "") {
            tpFaceResult.result = Constants.NOT_EXIST_TOKEN
            tpFaceResult.response = "token缺失，请重新登录吧"
            callback.onRecognize(tpFaceResult)
        }
        else {
            // Besides the config, the extras carry the caller's sequenceNo, and flag under the key
            // recogGesture. url is the base URL set by init.
            val intent: Intent = Intent(context, FaceRecognizeActivity::class.java)
            try {
                intent.putExtra("uid", uid)
                intent.putExtra("sourceSys", param?.sourceSys)
                intent.putExtra("sequenceNo", sequenceNo)
                intent.putExtra("isdebug", isDebug)
                intent.putExtra("rerequest", param?.recogNumber)
                intent.putExtra("recogCount", param?.recogFaceCount)
                intent.putExtra("recogtime", param?.recogFaceTime)
                intent.putExtra("min_face_size", param?.faceMin)
                intent.putExtra("recogGesture", flag)
                intent.putExtra("basicurl", url)
                intent.putExtra("face_margin", param?.faceMargin)
                intent.putExtra("landmarkmax", param?.recogMouthMax)
                intent.putExtra("landmarkmin", param?.recogMouthMin)
                intent.putExtra("baidutimeout", param?.verifyFaceTimeOut)
                intent.putExtra("facemovey", param?.faceMoveY)
                intent.putExtra("recordtoprate", param?.recordCenterOffset)
                intent.putExtra("recordwidthrate", param?.recordWidthRate)
                intent.putExtra("recordalpha", param?.recordMaskAlpha)
                intent.putExtra("isphone", param?.phone)
                intent.putExtra("minQuality", param?.recognizeQuality)
                intent.putExtra("minIntensity", param?.recognizeIntensityLow)
                intent.putExtra("maxIntensity", param?.recognizeIntensityHigh)
                intent.putExtra("drawface", param?.drawLandmark)
                intent.putExtra("modelversion", param?.modelVersion)
                intent.putExtra("debugLog", param?.debugLog)
                intent.putExtra("mouthClose", param?.recogMouthClose)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.i(TAG, "recognize face has recorded exception")
            }
            context.startActivity(intent)
        }
    }

    /**
     * 人脸信息查询
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     */
    fun query(uid: String): TPFaceResult {
        // Posts uid and the configured sourceSys to getRecord and returns the shared result. Any
        // exception gives HTTP_NOT_EXIST; otherwise the result is success or failure according to
        // resCode.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            request = "url:" + url +
                    "isrecorded" +
                    "\n请求参数：" +
                    "\n{" +
                    "\nAuthorization: " + token +
                    "\nuid: " + uid +
                    "\nsourceSys: " + param?.sourceSys +
                    "\n}\n"
            // Here the clock starts before the form body is built, so body construction counts
            // toward the reported duration.
            startTime = System.currentTimeMillis()
            try {
                val body: FormBody = RequestUtils.createFormBody(
                    mapOf(
                        "uid" to uid,
                        "sourceSys" to param?.sourceSys
                    )
                )
                responseJSON = Gson().toJson(
                        service.getRecord(body).blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, RecordResponse::class.java)
                getResultData(res.resCode)
            }
        }
    }

    /**
     * 人脸信息查询
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     * @param beginDate 开始时间
     * @param endDate 结束时间
     */
    fun query(uid: String, beginDate: String, endDate: String): TPFaceResult {
        // Uses the same getRecord endpoint as query(uid), adding beginDate and endDate as form
        // fields. The date strings are passed through as given; nothing here parses or checks
        // them.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            try {
                request = "url:" + url +
                        "isrecorded" +
                        "\n请求参数：" +
                        "\n{" +
                        "\nAuthorization: " + token +
                        "\nuid: " + uid +
                        "\nsourceSys: " + param?.sourceSys +
                        "\nbeginDate:" + beginDate +
                        "\nendDate:" + endDate +
                        "\n}\n"
                val body: FormBody = RequestUtils.createFormBody(
                    mapOf(
                        "uid" to uid,
                        "sourceSys" to param?.sourceSys,
                        "beginDate" to beginDate,
                        "endDate" to endDate
                    )
                )
                // The clock starts after the body is built, just before the blocking call.
                startTime = System.currentTimeMillis()
                responseJSON = Gson().toJson(
                        service.getRecord(body).blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, RecordResponse::class.java)
                getResultData(res.resCode)
            }
        }

    }

    /**
     * 人脸信息删除
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     */
    fun delete(uid: String): TPFaceResult {
        // Posts uid and sourceSys to service.delete. The result is success only when the answer's
        // resCode is "0000". A call that reaches the server but is refused comes back as
        // HTTP_FAIL, with the server's JSON as the response.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            try {
                request = "url:" + url +
                        "deletebyid" +
                        "\n请求参数：" +
                        "\n{" +
                        "\nAuthorization: " + token +
                        "\nuid: " + uid +
                        "\nsourceSys: " + param?.sourceSys +
                        "\n}\n"
                val body: FormBody = RequestUtils.createFormBody(
                    mapOf(
                        "uid" to uid,
                        "sourceSys" to param?.sourceSys
                    )
                )
                startTime = System.currentTimeMillis()
                responseJSON = Gson().toJson(
                        service.delete(body).blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, DeleteResponse::class.java)
                getResultData(res.resCode)
            }
        }
    }

    /**
     * 图片查询
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     */
    fun queryPicture(uid: String): TPFaceResult {
        // Unlike the other calls, this one does not inspect the answer's status code. Any call
        // that returns without an exception is reported as HTTP_SUCCESS with the raw JSON, leaving
        // the caller to read the outcome from the response.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            try {
            request = "url:" + url +
                    "getimglist" +
                    "\n请求参数：" +
                    "\n{" +
                    "\nAuthorization: " + token +
                    "\nuid: " + uid +
                    "\nsourceSys: " + param?.sourceSys +
                    "\n}\n"
            val body: FormBody = RequestUtils.createFormBody(
                mapOf(
                    "uid" to uid,
                    "sourceSys" to param?.sourceSys
                )
            )
            startTime = System.currentTimeMillis()
            responseJSON = Gson().toJson(
                        service.queryPic(body).blockingFirst()
            )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            // The !! holds because responseJSON was just assigned from Gson.toJson, which returns
            // a String.
            getResultData(Constants.HTTP_SUCCESS, request, responseJSON!!)
        }
    }

    /**
     * 系统日志查询
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     * @param sequenceNo 交易流水号
     */
    fun queryHistory(uid: String, sequenceNo: String): TPFaceResult {
        // Posts uid, sourceSys and sequenceNo to queryHistory. sequenceNo is the same kind of
        // transaction number that recognizeUI takes.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            try {
                request = "url:" + url +
                        "querylog" +
                        "\n请求参数：" +
                        "\n{" +
                        "\nAuthorization: " + token +
                        "\nuid: " + uid +
                        "\nsourceSys: " + param?.sourceSys +
                        "\nserquenceNo: " + sequenceNo +
                        "\n}\n"
                val body: FormBody = RequestUtils.createFormBody(
                    mapOf(
                        "uid" to uid,
                        "sourceSys" to param?.sourceSys,
                        "sequenceNo" to sequenceNo
                    )
                )
                startTime = System.currentTimeMillis()
                responseJSON = Gson().toJson(
                        service.queryHistory(body).blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, QueryHistoryResponse::class.java)
                getResultData(res.resCode)
            }
        }
    }

    /**
     * 系统日志查询
     * @param uid 客户接入定制，可与统一客户ID进行一一映射
     * @param beginDate 开始时间
     * @param endDate 结束时间
     */
    fun queryHistory(uid: String, beginDate: String, endDate: String): TPFaceResult {
        // Uses the same endpoint as the sequence-number overload but sends beginDate and endDate
        // instead. The two overloads differ only in which form fields they send.
        return if (param == null) {
            getResultData(Constants.NOT_INIT_SDK, "", "请先初始化sdk")
        }
        else if (token == "") {
            getResultData(Constants.NOT_EXIST_TOKEN, "", "token缺失，请重新登录吧")
        }
        else {
            try {
                request = "url:" + url +
                        "querylog" +
                        "\n请求参数：" +
                        "\n{" +
                        "\nAuthorization: " + token +
                        "\nuid: " + uid +
                        "\nsourceSys: " + param?.sourceSys +
                        "\nbeginDate: " + beginDate +
                        "\nendDate" + endDate +
                        "\n}\n"
                val body: FormBody = RequestUtils.createFormBody(
                    mapOf(
                        "uid" to uid,
                        "sourceSys" to param?.sourceSys,
                        "beginDate" to beginDate,
                        "endDate" to endDate
                    )
                )
                startTime = System.currentTimeMillis()
                responseJSON = Gson().toJson(
                        service.queryHistory(body).blockingFirst()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return getResultData(Constants.HTTP_NOT_EXIST, request, "网络不通。")
            }

            if (responseJSON == null) {
                getResultData(Constants.NOT_RESPONSEJSON, request, "responseJson为空值")
            } else {
                val res = Gson().fromJson(responseJSON, QueryHistoryResponse::class.java)
                getResultData(res.resCode)
            }
        }
    }

    /**
     * requestPermissions is an API 23 call. It is reached only when hasPermissions returns false,
     * which never happens below API 23. Request code 2 is what the activity's
     * onRequestPermissionsResult receives for this batch, and the method does not wait for the
     * user's answer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getPermission(activity: Activity) {
        if (!hasPermissions(activity)) {
            activity.requestPermissions(PERMISSIONS, 2)
        }
    }

    /**
     * Builds a new LiveDector on every call and returns its get_version() text unchanged.
     */
    fun getversion(): String {
        return LiveDector().get_version()
    }

    /**
     * resCode "0000" maps to HTTP_SUCCESS and any other code to HTTP_FAIL. Both carry the full
     * response JSON and the request dump, so callers can read server details even on failure. This
     * overload must follow an assignment of request and responseJSON in the same call.
     */
    private fun getResultData(resCode: String): TPFaceResult {
        return if (resCode == "0000") {
            getResultData(Constants.HTTP_SUCCESS, request, responseJSON!!)
        } else {
            getResultData(Constants.HTTP_FAIL, request, responseJSON!!)
        }
    }

    /**
     * Stamps endTime, then writes result, parameters, response and duration into the shared
     * tpFaceResult and returns it. Example: startTime 1000 and endTime 1250 give the duration
     * "总用时:250ms". Paths that return before any network call still measure from whatever startTime
     * the last call left.
     */
    private fun getResultData(result: Int, parameter: String, response: String): TPFaceResult {
        endTime = System.currentTimeMillis()
        tpFaceResult.result = result
        tpFaceResult.parameters = parameter
        tpFaceResult.response = response
        duration = String.format("总用时:%dms", (endTime!! - startTime!!).toInt())
        tpFaceResult.duration = duration
        return tpFaceResult
    }

    /**
     * Returns false at the first permission reported as PERMISSION_DENIED. Below API 23 runtime
     * permissions do not exist, so it returns true without checking. INTERNET is a normal
     * permission granted at install, so in practice the outcome depends on the storage and camera
     * entries.
     */
    private fun hasPermissions(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission: String in PERMISSIONS) {
                val result: Int = ContextCompat.checkSelfPermission(context, permission)
                if (result == PackageManager.PERMISSION_DENIED) {
                    return false
                }
            }
            return true
        }
        return true
    }

    /**
     * TAG labels the Log.i messages written when filling intent extras throws.
     */
    companion object {
        const val TAG: String = "TPFace"
    }

}
