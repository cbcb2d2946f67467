package com.evletix.life.tpsl_sdk.upload.service

/**
 * 上传model
 * */
data class UploadModel(
        val bucket: String,     //cos 桶名称
        val cosPath: String,    //对应cos 上的路径
        val srcPath: String,    //源文件路径
        val sign: String        //验签
)
