/*
 * Logs a user into the SDK. It reads device details, chooses endpoints and upload and speech
 * settings for the configured environment and writes them into shared companion fields, then runs
 * the login request in a coroutine. On success it rebuilds ServiceManager with the access token,
 * sets up AIServiceManager, stores the agent info, fetches the recording settings, caches the
 * video values, reports success and opens MainTabActivity. Every outcome goes to
 * LoginCallback.onLogin, and cancel() stops the coroutine through its Job.
 */
package com.evletix.life.tpsl_sdk.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.service.AIServiceManager
import com.evletix.life.tpsl_sdk.service.LoginService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.service.model.AgentInfo
import com.evletix.life.tpsl_sdk.service.model.RecordConfigParams
import com.evletix.life.tpsl_sdk.utils.DeviceUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.google.gson.Gson
import kotlinx.coroutines.Job

/**
 * Singleton with a private constructor; Holder builds the only instance, which is exposed as
 * instance.
 */
class TPSL private constructor() {

    private object Holder {
        val holder = TPSL()
    }

    companion object {
        val instance = Holder.holder
        /**
         * Assigned only after a successful login response, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var agentInfo: AgentInfo

        /**
         * These fields start empty and are overwritten by each login call, so other code sees the
         * values from the most recent call.
         */
        var clientId: String = ""
        var clientSecret: String = ""

        var uploadAppId: String = ""
        var uploadBucketName: String = ""
        var uploadRegion: String = ""

        var speechAppid: String = ""
        var speechApiKey: String = ""
        var speechSecretKey: String = ""

        var source: String = ""
        var wsUrl: String = ""
        var deviceId: String = ""
    }

    /**
     * Parent job for the running login coroutine; each login call replaces it.
     */
    private var job: Job? = null


    @SuppressLint("MissingPermission", "HardwareIds")
    fun login(context: Context, tpslConfig: TPSLConfig, callback: LoginCallback) {
        val osVersion = Build.VERSION.RELEASE
        val vendor = Build.BRAND
        val model = Build.MODEL
        // A null device id ends the call here, before the shared fields are touched and before any
        // request is sent.
        deviceId = DeviceUtils.createDeviceId(context) ?: let {
            callback.onLogin(false, "登录失败")
            return
        }
        source = tpslConfig.source
        // Takes the three speech values from the first three list entries; a shorter list throws
        // here, outside the try block.
        val ttsList = StringUtils.createTTSParams(tpslConfig.source, tpslConfig.environment)
        speechAppid = ttsList[0]
        speechApiKey = ttsList[1]
        speechSecretKey = ttsList[2]
        var baseUrl = ""
        var aiBaseUrl = ""
        // Cancels an earlier login coroutine that is still running before a new parent Job is made
        // for this call.
        job?.cancel()
        job = Job()
        // Environment values other than 1, 2 and 3 match no branch, so baseUrl and aiBaseUrl stay
        // empty and the other fields keep their previous values.
        when (tpslConfig.environment) {
            1 -> {//dev
                uploadAppId = "UPLOAD_APP_ID_1"
                uploadBucketName = "bb-dev-down"
                uploadRegion = "cd"

                wsUrl = "wss://dev.service.example:5443/tpslvoice/ws/v1/check/voiceanswer"

                clientId = "CLIENT_ID"
                clientSecret = "CLIENT_SECRET_DEV"
                baseUrl = "http://203.0.113.1:10081/easyrecord/"
                aiBaseUrl = "https://dev.service.example:5443/"
            }
            2 -> {//test
                uploadAppId = "UPLOAD_APP_ID_1"
                uploadBucketName = "bb-test-down"
                uploadRegion = "cd"

                wsUrl = "wss://test.service.example:6443/tpslvoice/ws/v1/check/voiceanswer"

                clientId = "CLIENT_ID"
                clientSecret = "CLIENT_SECRET_TEST"
                baseUrl = "http://203.0.113.2:10081/easyrecord/"
                aiBaseUrl = "https://test.service.example:6443/"
            }
            3 -> {//pro
                uploadAppId = "UPLOAD_APP_ID_2"
                uploadBucketName = "buckett"
                uploadRegion = "bj"

                wsUrl = "wss://service.example/tpslvoice/ws/v1/check/voiceanswer"

                clientId = "CLIENT_ID"
                clientSecret = "CLIENT_SECRET_PROD"
                baseUrl = "http://203.0.113.3/easyrecord/"
                aiBaseUrl = "https://service.example/"
            }
        }
        // -Dtpsl.server=http://HOST:PORT/ points every TPSL address at that server
        System.getProperty("tpsl.server")?.let {
            baseUrl = "${it}easyrecord/"
            aiBaseUrl = it
            wsUrl = "ws${it.removePrefix("http")}tpslvoice/ws/v1/check/voiceanswer"
        }

        // First setup has no token, so only the login call can be made with it.
        ServiceManager.instance.init(baseUrl, DeviceInfo(osVersion, vendor, model, deviceId), context.applicationContext)

        var loginService = ServiceManager.instance.createService(LoginService::class.java)
        launchUI(job) {
            try {
                // blockingFirst waits for the first emission off the UI thread, and any error it
                // raises lands in the catch block.
                val loginResp = withContextCommonPool { loginService.getLoginResponse(RequestUtils.createLoginRequest(tpslConfig.authCode, tpslConfig.source)).blockingFirst() }
                if (loginResp.isSuccess && loginResp.data != null) {
                    // Rebuilds the client with the access token, which is why loginService is
                    // created again below.
                    ServiceManager.instance.init(baseUrl, DeviceInfo(osVersion, vendor, model, deviceId), context.applicationContext, loginResp.data?.accessToken)

                    AIServiceManager.instance.init(ServiceManager.instance.okHttpClient, context.applicationContext, aiBaseUrl, clientId, clientSecret, DeviceInfo(osVersion, vendor, model, deviceId), loginResp.data!!.accessToken)

                    loginService = ServiceManager.instance.createService(LoginService::class.java)
                    agentInfo = loginResp.data!!.userInfo

                    val configResp = withContextCommonPool { loginService.getConfigParams(RequestUtils.createEmptyRequest()).blockingFirst() }
                    if (configResp.isSuccess && configResp.data != null) {
                        // The setting field holds JSON text that Gson parses into
                        // RecordConfigParams.
                        val settings = Gson().fromJson<RecordConfigParams>(configResp.data?.setting, RecordConfigParams::class.java)
                        // 缓存录制参数
                        val sp = context.getSharedPreferences("config_params", Context.MODE_PRIVATE)
                        // Each value is written through its own editor and saved asynchronously.
                        sp.edit().putInt("video_width", settings.video.vResolutionWidth).apply()
                        sp.edit().putInt("video_height", settings.video.vResolutionHeight).apply()
                        sp.edit().putInt("video_frame_ratio", settings.video.vFrameNum).apply()
                        sp.edit().putInt("video_bit_ratio", settings.video.vBitrate).apply()

                        callback.onLogin(true, loginResp.message)
                        // 进入主页面
                        context.startActivity(Intent(context, MainTabActivity::class.java))
                        return@launchUI
                    }
                    // A config failure reports the busy message when the server flags overload,
                    // and a fixed message otherwise.
                    if (configResp.isServerBusy) {
                        callback.onLogin(false, "访问人数较多,请稍后再试")
                        return@launchUI
                    }
                    callback.onLogin(false, "登录接口异常")
                    return@launchUI
                }
                // A failed login reports the busy message or the server's own message.
                if (loginResp.isServerBusy) {
                    callback.onLogin(false, "访问人数较多,请稍后再试")
                    return@launchUI
                }
                callback.onLogin(false, loginResp.message)
                return@launchUI
            } catch (error: Throwable) {
                // Any throwable from the steps above is mapped to a message through
                // handleException.
                callback.onLogin(false, error.handleException().message)
            }
        }
    }

    /**
     * 取消登录任务
     */
    fun cancel() {
        // Cancels the current login coroutine, if one has been started.
        job?.cancel()
    }

    interface LoginCallback {
        /**
         * success is true only on the path that saves the settings; desc holds the server message
         * or a failure text.
         */
        fun onLogin(success: Boolean, desc: String)
    }

}
