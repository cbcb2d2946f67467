package com.evletix.life.tpsl_sdk.service.model

/**
 * 电子档案
 */
data class DocShow(
    // 文档分类
    val docCategory: String,
    // 文档编号
    val docNums: ArrayList<String>,

    // 需要签名
    val needSign: Boolean,

    // 签名人列表
    val signers: ArrayList<SignerEntity>?
)
