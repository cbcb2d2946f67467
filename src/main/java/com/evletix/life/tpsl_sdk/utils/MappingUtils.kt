package com.evletix.life.tpsl_sdk.utils

/**
 * Pure conversions from raw codes to other codes or to display labels. Input that matches no case
 * falls back to a default: 0, an invalid label, an empty string or a generic other label.
 */
object MappingUtils {

    fun mapSex(sex: String): Int {
        // Only the exact string "0" yields 1. Every other value, including an empty string, yields
        // 0, and mapSex2String follows the same split.
        return if (sex == "0") 1 else 0
    }

    fun mapSex2String(sex: String): String {
        return if (sex == "0") "男" else "女"
    }

    fun mapIdType(idType: Int): Int {
        // Translates one numbering of ID types into another, for example 5 becomes 12 and 18
        // becomes 16. Unlisted codes return 0.
        return when (idType) {
            4 -> 1
            12 -> 2
            7 -> 3
            14 -> 4
            15 -> 5
            5 -> 12
            9 -> 6
            16 -> 7
            17 -> 8
            13 -> 9
            18 -> 16
            11 -> 61
            else -> 0
        }
    }

    fun mapIdType2String(idType: Int?): String {
        // Labels the same twelve input codes that mapIdType accepts. A null idType takes the else
        // label like any unlisted code.
        return when (idType) {
            4 -> "身份证"
            12 -> "军人证"
            7 -> "护照"
            14 -> "出生证"
            15 -> "异常身份证"
            13 -> "其他"
            9 -> "港澳台通行证"
            16 -> "士兵证"
            17 -> "警官证"
            5 -> "居民户口簿"
            18 -> "港澳台居民居住证"
            11 -> "外国人永久居留身份"
            else -> "无效"
        }
    }

    fun mapRole2String(role: Int): String {
        // Unknown roles return an empty string rather than a label.
        return when (role) {
            1 -> "代理人"
            2 -> "投保人"
            3 -> "被保人"
            else -> ""
        }
    }

    fun mapAICheck2String(checkType: Int): String {
        return when (checkType) {
            0 -> "无检测"
            1 -> "人脸检测"
            2 -> "语音识别"
            3 -> "标题识别"
            4 -> "身份证检测"
            else -> "其他"
        }
    }

}
