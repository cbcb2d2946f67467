package com.evletix.face.utils

import java.io.File

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Builds the face API's request bodies. Null form values are sent as empty strings.
 */
object RequestUtils {

    fun createFormBody(map: Map<String, String?>): FormBody {
        val builder = FormBody.Builder()
        map.forEach {
            builder.add(it.key, it.value ?: "")
        }
        return builder.build()
    }

    /**
     * Text parts first, then the JPEG at path under fileField.
     */
    fun createMultipartBody(fileField: String, path: String, params: Map<String, String?>): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach {
            builder.addFormDataPart(it.key, it.value ?: "")
        }
        val file = File(path)
        builder.addFormDataPart(fileField, file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
        return builder.build()
    }
}
