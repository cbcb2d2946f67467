/*
 * Defines the SDK's single exception type, which carries an integer exceptionID alongside the
 * usual message and cause. The primary constructor takes all three, with message and cause
 * optional. The secondary constructors forward to it, passing null for whatever is omitted. The
 * message getter never returns null and substitutes a fixed fallback text when no message was
 * supplied. The companion holds the ID constants that handleException in TpslExceptionKt assigns.
 */
package com.evletix.life.tpsl_sdk.exception

/**
 *  @描述: 异常
 **/
class TpslException : Exception {
    /**
     * Category code, normally one of the companion constants; nothing validates it, so any Int is
     * accepted.
     */
    val exceptionID: Int

    constructor(exceptionID: Int, msg: String? = null, cause: Throwable? = null) : super(msg, cause) {
        this.exceptionID = exceptionID
    }

    /**
     * A call with an ID and a non-null String resolves here instead of to the defaulted primary
     * constructor, because Kotlin prefers the overload that needs no default values.
     */
    constructor(exceptionID: Int, msg: String) : this(exceptionID, msg, null) {}

    constructor(exceptionID: Int, cause: Throwable) : this(exceptionID, null, cause) {}

    constructor(exceptionID: Int) : this(exceptionID, null, null) {}

    /**
     * Narrows Throwable's nullable message to non-null. For example, TpslException(NET_EXCEPTION,
     * cause) reports the fallback text, not the cause's text, because null is passed to super
     * explicitly.
     */
    override val message: String
        get() {
            val msg = super.message
            return if (msg == null) {
                "双录查询出错,请稍后再试"
            } else {
                msg
            }
        }

    /**
     * The IDs are not contiguous (1–9, 16–21, 32–38); handleException only produces values from
     * 32–38.
     */
    companion object {
        //视频编码异常
        const val VIDEO_ENCODE_EXCEPTION = 1
        //视频启动MediaCodec异常
        const val VIDEO_START_MEDIA_CODEC_EXCEPTION = 2
        //音频启动MediaCodec异常
        const val AUDIO_START_MEDIA_CODEC_EXCEPTION = 3
        //音频编码异常
        const val AUDIO_ENCODE_EXCEPTION = 4
        //写入数据异常
        const val WRITE_SAMPLE_DATA_EXCEPTION = 5
        //视频停止MediaCodec异常
        const val VIDEO_STOP_MEDIA_CODEC_EXCEPTION = 6
        //MediaMuxer的初始化异常
        const val MEDIA_MUXER_INIT_EXCEPTION = 7
        //音频停止MediaCodec异常
        const val AUDIO_STOP_MEDIA_CODEC_EXCEPTION = 8
        //MediaMuxer的Start异常
        const val MEDIA_MUXER_START_EXCEPTION = 9
        //MediaMuxer的停止异常
        const val MEDIA_MUXER_STOP_EXCEPTION = 16
        //MediaMuxer的释放异常
        const val MEDIA_MUXER_RELEASE_EXCEPTION = 17
        //向队列添加数据异常
        const val BLOCKINGQUEUE_OFFER_DATA_EXCEPTION = 18
        //截图编码异常
        const val SCREENSHOT_ENCODE_EXCEPTION = 19
        //启动截图编码异常
        const val SCREENSHOT_START_MEDIA_CODEC_EXCEPTION = 20
        //停止截图编码异常
        const val SCREENSHOT_STOP_MEDIA_CODEC_EXCEPTION = 21
        //未找到请求的内容
        const val NOT_FOUND_EXCEPTION = 32
        //服务器异常
        const val SERVER_EXCEPTION = 33
        //网络异常
        const val NET_EXCEPTION = 34
        //未知异常
        const val UNKNOWN_EXCEPTION = 35
        //json解析异常
        const val JSON_PARSE_EXCEPTION = 36
        //无网络
        const val NO_NETWORK_EXCEPTION = 37
        //请求超时
        const val SOCKET_TIMEOUT_EXCEPTION = 38


    }
}
