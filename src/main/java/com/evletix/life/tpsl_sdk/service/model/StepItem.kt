/*
 * Holds one step record that Gson fills from JSON keys with different names.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the keys pointID, pointName, orderNum and pointTips to stepID, stepName, stepNum and
 * stepTips; only stepTips and docShow may be null.
 */
data class StepItem(
    @SerializedName("pointID")
    val stepID: String,
    @SerializedName("pointName")
    val stepName: String,
    val talkContent: String,
    @SerializedName("orderNum")
    val stepNum: String,
    val isRead: String,
    val question: String,
    @SerializedName("pointTips")
    val stepTips: String?,
    val postCheck: ArrayList<CheckItem>,
    val docShow: DocShow?)
