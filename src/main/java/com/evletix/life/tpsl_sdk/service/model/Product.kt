/*
 * Gson reads the riskName and riskType JSON keys into name and type, with one nested Insured.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

data class Product(
        @SerializedName("riskName")
        val name: String,
        @SerializedName("riskType")
        val type: String,
        val insured: Insured
)
