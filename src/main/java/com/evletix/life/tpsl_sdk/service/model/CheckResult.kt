package com.evletix.life.tpsl_sdk.service.model

/**
 * Only the cover and video URLs are declared nullable here.
 */
data class CheckResult(
    // 投保单号
    val contNo: String,
    // 工作流状态
    val stateFlag: String,
    // 节点名称
    val stateDesc: String,
    // 封面
    val thumbnailUrl: String?,
    // 视频
    val videoUrl: String?,
    // 质检点列表
    val qcPoint: ArrayList<CheckPoint>
)
