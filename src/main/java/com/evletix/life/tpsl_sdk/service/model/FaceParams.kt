/*
 * Holds two flags, a mutable ArrayList of strings and two integers; the reference is fixed but the
 * list contents can still change.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class FaceParams(
    val on: Boolean,
    val exceptOrgCodes: ArrayList<String>,
    val detectQualityLowLimit: Int,
    val detectTime: Int,
    val blocking: Boolean
)
