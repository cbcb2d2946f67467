/*
 * Builds OkHttp request bodies for the SDK's service calls. Most methods turn their arguments into
 * compact JSON sent as UTF-8 application/json, and the rest wrap files as raw or multipart bodies.
 * Each call makes its own media type, JSON object or Gson instance, keeps no state, and may run in
 * any order.
 */
package com.evletix.life.tpsl_sdk.utils

import com.evletix.life.tpsl_sdk.service.model.RecordNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.RecordResult
import com.evletix.life.tpsl_sdk.service.model.TrialNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.UploadInfoRequest
import com.evletix.life.tpsl_sdk.service.model.UploadNotifyRequest
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object RequestUtils {

    /**
     * Produces a body such as {"authCode":"a1","source":"BBApp"}, and JsonObject escapes quotes
     * and other special characters inside the values.
     */
    fun createLoginRequest(authCode: String, source: String): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = JsonObject()
        json.addProperty("authCode", authCode)
        json.addProperty("source", source)
        return RequestBody.create(mediaType, json.toString())
    }

    //结果校验请求
    fun createCheckResultRequest(contNo: String): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = JsonObject()
        json.addProperty("contNo", contNo)
        return RequestBody.create(mediaType, json.toString())
    }

    //保单列表请求
    fun createPolicyListRequest(type: String): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = JsonObject()
        json.addProperty("listType", type)
        return RequestBody.create(mediaType, json.toString())
    }

    /**
     * StringUtils.policyNum2Str turns the list into one string, which goes under busiNums, the
     * same key the policy detail overloads use.
     */
    fun createRecordStepsRequest(nums: ArrayList<String>): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val policyNums = StringUtils.policyNum2Str(nums)
        val json = JsonObject()
        json.addProperty("busiNums", policyNums)
        return RequestBody.create(mediaType, json.toString())
    }

    //保单详情
    fun createPolicyDetailRequest(nums: ArrayList<String>): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val policyNums = StringUtils.policyNum2Str(nums)
        val json = JsonObject()
        json.addProperty("busiNums", policyNums)
        return RequestBody.create(mediaType, json.toString())
    }

    /**
     * Sends the given string under busiNums unchanged and skips the join that the list overloads
     * perform.
     */
    fun createPolicyDetailRequest(nums: String): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = JsonObject()
        json.addProperty("busiNums", nums)
        return RequestBody.create(mediaType, json.toString())
    }

    fun createPolicyDetailRequest(nums: ArrayList<String>, trial: Boolean): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val policyNums = StringUtils.policyNum2Str(nums)
        val json = JsonObject()
        json.addProperty("busiNums", policyNums)
        // This is stored as a JSON boolean, so the body holds "trial":true or "trial":false rather
        // than a quoted string.
        json.addProperty("trial", trial)
        return RequestBody.create(mediaType, json.toString())
    }

    /**
     * OkHttp reads the file only when the body is written, so a missing or unreadable path fails
     * at send time, not here.
     */
    fun createRecognitionRequest(filePath: String): RequestBody {
        val mediaType = MediaType.parse("image/jpeg")
        val file = File(filePath)
        return RequestBody.create(mediaType, file)
    }

    //结束录播通知
    fun createRecordFinishNotifyRequest(request: RecordNotifyRequest): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        // Gson leaves out fields whose value is null, so absent fields are dropped from the body
        // instead of being sent as null.
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    //结束试保通知
    fun createTrialFinishNotifyRequest(request: TrialNotifyRequest): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    //上传通知
    fun createUploadNotifyRequest(request: UploadNotifyRequest): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    fun createUploadInfoRequest(request: UploadInfoRequest): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    fun createUploadFinishNotifyRequest(request: RecordResult): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    /**
     * Gson works from the runtime class of request, so it never sees the type arguments of T, and
     * a null request becomes the text null.
     */
    fun <T> createRequest(request: T): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = Gson().toJson(request)
        return RequestBody.create(mediaType, jsonRequest)
    }

    /**
     * For a Map<String, String> argument Kotlin picks this overload over the generic one. Every
     * value becomes a JSON string, and an empty map yields {}.
     */
    fun createRequest(map: Map<String, String>): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonRequest = JsonObject()

        for ((key, value) in map) {
            jsonRequest.addProperty(key, value)
        }
        return RequestBody.create(mediaType, jsonRequest.toString())
    }

    /**
     * The body has zero length rather than being {}, although its content type still says JSON.
     */
    fun createEmptyRequest(): RequestBody {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        return RequestBody.create(mediaType, "")
    }

    fun createMultipartRequest(map: Map<String, String>, files: Map<String, String>): RequestBody {
        val builder = MultipartBody.Builder()
        map.forEach {
            builder.addFormDataPart(it.key, it.value)
        }
        files.forEach {
            val file = File(it.value)
            // Text fields are added before file parts, each in map iteration order. Every file is
            // labelled image/jpeg whatever it holds and is read only when sent.
            val fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // The part's filename is the last path segment, so "img" to "/sdcard/pics/a.jpg" gives
            // a part named img with filename a.jpg.
            builder.addFormDataPart(it.key, file.name, fileBody)
        }
        // The builder defaults to multipart/mixed, and FORM switches it to multipart/form-data. If
        // both maps are empty, build throws because there are no parts.
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }

    fun createFileMultipartRequest(
        map: Map<String, String>,
        files: Map<String, String>
    ): RequestBody {
        val builder = MultipartBody.Builder()
        map.forEach {
            builder.addFormDataPart(it.key, it.value)
        }
        files.forEach {
            val file = File(it.value)
            // The layout matches createMultipartRequest, but each file goes out as
            // application/octet-stream instead of image/jpeg.
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            builder.addFormDataPart(it.key, file.name, fileBody)
        }
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }


}
