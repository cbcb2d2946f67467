/*
 * String helpers: speech-synthesis key names per environment, joining and splitting number lists,
 * digit spacing for display, MD5 and random ids, device text and on-camera prompts.
 */
package com.evletix.life.tpsl_sdk.utils

import android.os.Build
import android.util.Base64
import com.evletix.life.tpsl_sdk.service.model.Participants
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import java.util.UUID

object StringUtils {

    // 投保单号之间的分隔符, 拼接与拆分共用
    private const val SEPARATOR = "|"

    /**
     * 语音合成参数: appId, apiKey, secretKey
     */
    fun createTTSParams(source: String, environment: Int): List<String> {
        val env = when (environment) {
            1 -> "DEV"
            2 -> "TEST"
            else -> "PROD"
        }
        // Only the app-id name depends on source: source A with environment 2 gives TTS_APP_ID_A,
        // TTS_API_KEY_TEST and TTS_SECRET_KEY_TEST; any environment other than 1 or 2 means PROD.
        return listOf("TTS_APP_ID_$source", "TTS_API_KEY_$env", "TTS_SECRET_KEY_$env")
    }

    fun policyNum2Str(nums: List<String>, separator: String = SEPARATOR): String = nums.joinToString(separator)

    /**
     * Empty input is handled first because splitting an empty string yields one empty element;
     * splitting always uses the default separator, so a list joined with another separator does
     * not round-trip.
     */
    fun str2PolicyNumList(nums: String): ArrayList<String> =
        if (nums.isEmpty()) arrayListOf() else ArrayList(nums.split(SEPARATOR))

    /**
     * 每count个字符加一个空格, 如 addSpace("12345678", 4) -> "1234 5678"
     */
    fun addSpace(str: String, count: Int): String = str.chunked(count).joinToString(" ")

    /**
     * 18位身份证号按 6-8-4 分组, 其他按4位分组
     */
    fun addSpace4IdNo(idNo: String): String =
        if (idNo.length == 18) "${idNo.substring(0, 6)} ${idNo.substring(6, 14)} ${idNo.substring(14)}"
        else addSpace(idNo, 4)

    /**
     * Lowercase hex, two digits per byte of the UTF-8 text: 32 characters.
     */
    fun encode2MD5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

    fun encode2Base64(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /**
     * A random UUID without dashes: 32 hex characters.
     */
    fun generateSequenceNo(): String = UUID.randomUUID().toString().replace("-", "")

    fun stacktrace2String(e: Throwable): String {
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    fun createDeviceInfo(): String =
        "osVersion: ${Build.VERSION.RELEASE} && vendor: ${Build.BRAND} && model: ${Build.MODEL}"

    /**
     * 多音字读法, 合成前替换
     */
    fun createMultiPronMap(): Map<String, String> = mapOf(
        "重疾" to "重(zhong4)疾",
        "还款" to "还(huan2)款",
        "银行" to "银行(hang2)"
    )

    /**
     * 出镜人提示, 如 "请代理人张三、投保人李四出镜"
     */
    fun generateInCameraHintText(persons: List<Participants>): String =
        "请" + persons.joinToString("、") { MappingUtils.mapRole2String(it.role) + it.name } + "出镜"

    /**
     * One line per person with role label and name split by a space; an empty list still returns
     * the heading line.
     */
    fun generateInCameraHintTextWithEnter(persons: List<Participants>): String =
        "请以下人员出镜\n" + persons.joinToString("\n") { MappingUtils.mapRole2String(it.role) + " " + it.name }
}
