/*
 * Holds an on flag, a mutable list of strings and one integer limit, matching the first three
 * fields of FaceParams.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class IDParams(
    val on: Boolean,
    val exceptOrgCodes: ArrayList<String>,
    val detectQualityLowLimit: Int
)
