/*
 * Single-letter status codes compared as plain strings, and since each code is distinct a status
 * value matches at most one constant.
 */
package com.evletix.life.tpsl_sdk.utils

object STATUS {
    //待解析
    const val PARSING = "D"
    //待上传
    const val PENDING = "W"
    //上传中
    const val UPLOADING = "J"
    //待流转
    const val CIRCULATION = "B"
    //已上传
    const val UPLOAD = "K"
    //待稽核
    const val WAITING = "X"
    const val PASS = "S"
    const val RECTIFICATION = "L"
    const val INSPECTING = "M"
    const val TRIAL = "T"
    //无需
    const val NONEED = "P"
}
