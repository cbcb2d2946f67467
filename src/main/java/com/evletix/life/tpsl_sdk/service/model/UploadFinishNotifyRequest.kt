package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

/**
 * 上传完成通知dto
 */
data class UploadFinishNotifyRequest(
    val source: String,
    val contNo: String,
    val comCode: String,
    val riskTypes: String,
    val scanDateTime: String,
    val video: UploadVideo,
    val pictures: ArrayList<UploadFinishNotifyPicture>,
    var zipUrl: String,
    val versionNum: String,
    var serialNum: String,
    val eqInfor: String,
    val aiCheck: UploadAICheck?,
    val docs: ArrayList<SignedDocs>?,
)
