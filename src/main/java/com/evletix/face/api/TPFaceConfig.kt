package com.evletix.face.api

/** 可设置参数 */
class TPFaceConfig {
    /** 测试版开关 */
    var debug: Boolean = false
    /** 是否画出人脸Landmark  */
    var drawLandmark: Boolean = false
    /** 错误日志开关 */
    var debugLog: Boolean = false

    // 具体配置列表如下
    /** 录入时参考线宽度调整 */
    var registerWidthRate = 0.8f
    /** 录入和采集时参考线宽度调整 */
    var recordWidthRate = 0.65f

    /** 采集时蒙层深度调整 */
    var recordMaskAlpha = 0.3f
    /** 识别时蒙层深度调整 */
    var registerMaskAlpha = 1.0f

    /** 校验结果回调时间 */
    var verifyFaceTimeOut = 3000

    /** 采集图片间隔 */
    var recordFaceCount = 5
    /** 识别概率 M/N */
    var recogNumber = 5
    /** 识别超时处理逻辑时间 */
    var recogFaceTime = 10L
    /** 采集超时处理逻辑时间 */
    var registerFaceTime = 180L
    /** 识别次数 */
    var recogFaceCount = 2

    /** 屏幕打开时参考线向上偏移量 单位dp */
    var recordCenterOffset = 30.0f
    /** 识别时参考线向上偏移量 与recordCenterOffset不同添加偏移量 即只上下移动 不缩放搜索范围 */
    var registerCenterOffset = 0.0f

    /**
     * Integer default with no stated unit.
     */
    var faceMoveY = 142

    /** 识别的人脸亮度均值下限 */
    var recognizeIntensityLow = 35
    /** 识别的人脸亮度均值上限 */
    var recognizeIntensityHigh = 225
    /** 识别的人脸清晰度下限 */
    var recognizeQuality = 5

    /** 安卓检测嘴型闭合张开幅度 */
    var recogMouthMax = 44
    /**
     * Lower bound paired with recogMouthMax; the defaults leave a gap of 4 (40 to 44).
     */
    var recogMouthMin = 40
    /** 安卓检测嘴型闭合张开次数 放弃 */
    var recogMouthClose = 35

    /** 录入的人脸亮度均值下限 */
    var registerIntensityLow = 35
    /** 录入的人脸亮度均值上限 */
    var registerIntensityHigh = 225
    /** 录入的人脸清晰度下限 */
    var registerQuality = 5

    /** 来源系统 */
    var sourceSys = "TPF01"
    var phone = true
    /** 模型版本 */
    var modelVersion = 2
    /** 基础地址 */
    var basicUrl = ""
    /** 服务器接口地址账号 */
    var username = "demo_user"
    /** 服务器接口地址密码 */
    var password = "PASSWORD_PLACEHOLDER"
    /** 验证后是否删除人脸信息 */
    var autoDelete = false

    /* 仅图片模式生效 不建议修改 */
    /** 图片模式下 与屏幕的边界值大小 */
    var screenMargin = 5
    /** 图片模式下 与参考线的边界限制值 */
    var faceMargin = 5
    /** 图片模式下 最小识别人脸大小 由于图片是手动裁剪 可能图片尺寸和标准有刻意出入 */
    var faceMin = 64

}
