package com.evletix.life.tpsl_sdk.service.model

/**
 * 文档列表项
 */
data class DocItem(
    val docCategory: String,
    val docNum: String,
    val docName: String,
    val pdfUrl: String
)
