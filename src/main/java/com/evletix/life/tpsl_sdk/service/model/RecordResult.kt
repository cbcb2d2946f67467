/*
 * Bundles a recording's video, pictures, optional signed documents and optional AI check with its
 * contract and device details.
 */
package com.evletix.life.tpsl_sdk.service.model

data class RecordResult(
    val source: String,
    val contNo: String,
    val comCode: String,
    val riskTypes: String,
    val scanDateTime: String,
    val video: UploadVideo,
    val pictures: ArrayList<UploadPicture>,
    var zipUrl: String,
    val versionNum: String,
    var serialNum: String,
    val eqInfor: String,
    val aiCheck: UploadAICheck?,
    val docs: ArrayList<SignedDocs>?,
    val isSelfRead: Boolean,
    val isElectronicSign: Boolean
)
