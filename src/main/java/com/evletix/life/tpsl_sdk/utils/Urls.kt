/*
 * Holds the SDK's server endpoint addresses as compile-time string constants, with no logic or
 * state. Most entries are relative paths without scheme or host, grouped by prefix: sys/ for
 * login, tpslai/ for the title, ID-card and face checks, api/interface/ for record, policy, time
 * and configuration calls, tpsl/ for document signing and QR codes, and tpsllog/ for log upload.
 * SPEECH_RECOG alone is a full wss address, used for the WebSocket speech check. The tpsl/ paths
 * begin with a slash while the others do not.
 */
package com.evletix.life.tpsl_sdk.utils

/**
 * Every member is a const val, so each string is inlined into calling code at compile time, and a
 * changed path takes effect only where callers are recompiled.
 */
object Urls {

    /**
     * 登录接口
     */
    const val LOGIN = "sys/interface/BbLoginController/login"

    /**
     * 标题识别
     */
    const val TITLE_RECOG = "tpslai/api/v1/check/policytitle"

    /**
     * 身份证识别
     */
    const val ID_RECOG = "tpslai/api/v1/check/idcard"

    /**
     * 人脸识别
     */
    const val FACE_RECOG = "tpslai/api/v1/check/face"

    /**
     * 代理人录音笔迹截图上传后通知云账户
     */
    const val UPLOAD_NOTIFY = "api/interface/AppRecordController/setRecordStatusUploading"

    /**
     * 录音文件及报文上传完毕
     */
    const val UPLOAD_FINISH = "api/interface/AppRecordController/uploadVideoInfo"

    /**
     * 服务器时间接口
     */
    const val SERVER_TIME = "api/interface/BbTimeController/time"

    /**
     * 投保记录列表接口
     */
    const val POLICY_LIST = "api/interface/QueryProcessController/getProcessList"

    /**
     * 体验录音
     */
    const val POLICY_LIST_TRIAL = "api/interface/AppRecordController/getExercizeInsureList"

    /**
     * 投保详情接口
     */
    const val POLICY_DETAIL = "api/interface/AccessDetailsController/returnMessage"

    /**
     * 投保核对结果查询接口
     */
    const val CHECK_RESULT = "api/interface/AppRecordController/getCheckResult"

    /**
     * 重录接口
     */
    const val RE_RECORD_NOTIFY = "api/interface/AppRecordController/rerecord"

    /**
     * 体验录音结束录音后通知云账户
     */
    const val TRIAL_NOTIFY = "api/interface/AppRecordController/trialRunInfo"

    /**
     * 完成录音后通知云账户
     */
    const val RECORD_FINISH_NOTIFY = "api/interface/AppRecordController/recordCompletion"

    /**
     * 上传文件及app配置等初始化信息
     */
    const val UPLOAD_INFO = "api/interface/QcloudController/newSign"

    /**
     * App 配置列表
     */
    const val CONFIG = "api/interface/AppConfigurationController/getAppConfiguration"

    /**
     * 获取文书列表（带签字框坐标）
     */
    const val OBTAIN_DOCUMENT = "/tpsl/api/v1/docsign/doc"

    /**
     * SDK获取二维码图片
     */
    const val OBTAIN_QRCODE = "/tpsl/api/v1/docsign/doc/sign"

    /**
     * 查询签章结果
     */
    const val OBTAIN_SIGN_RESULT = "/tpsl/api/v1/docsign/doc/signresult"

    /**
     * 查询二维码状态
     */
    const val CHECK_QRCODE_STATUS = "/tpsl/api/v1/qrcode/state"

    /**
     * 上传 log 文件
     */
    const val UPLOAD_LOG_FILE = "tpsllog/api/v1/applogs"

    /**
     * 语音识别 WebSocket 地址
     */
    const val SPEECH_RECOG =
        "wss://speech.example:5443/tpslvoice/ws/v1/check/voiceanswer"

    /**
     * 录制画面上的各个步骤
     */
    const val RECORD_STEPS = "api/interface/AppTalkController/showTalkContent"

}
