/*
 * Holds a flag, an org code list and an Int limit; copy() shares that list.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class TitleParams(
    val on: Boolean,
    val exceptOrgCodes: ArrayList<String>,
    val detectQualityLowLimit: Int
)
