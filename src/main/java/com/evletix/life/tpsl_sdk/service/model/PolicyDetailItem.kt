/*
 * Policy content, read from JSON key "cont", plus its agent and an optional Uri map keyed by
 * insured person.
 */
package com.evletix.life.tpsl_sdk.service.model

import android.net.Uri

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class PolicyDetailItem(
        @SerializedName("cont")
        val content: DetailContent,
        val agent: Agent,
        var map: HashMap<Insured, Uri?>? = null
)
