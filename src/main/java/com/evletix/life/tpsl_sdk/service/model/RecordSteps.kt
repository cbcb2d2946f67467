/*
 * Gson fills steps from the JSON key points; the other fields keep their own names.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

data class RecordSteps(
    @SerializedName("points")
    val steps: ArrayList<StepItem>,
    val aiCheck: AICheck,
    val isBroadcast: String
)
