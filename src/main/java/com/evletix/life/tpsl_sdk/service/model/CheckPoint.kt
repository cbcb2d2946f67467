/*
 * Record of one check point, read from JSON by Gson.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

data class CheckPoint(
    @SerializedName("pointID")
    val stepID: String?,
    @SerializedName("pointName")
    val stepName: String,
    val pointCheck: String,
    val pointCheckDesc: String,
    val startTime: Int
)
