/*
 * Holds a mutable Int list and two nullable strings; copy() shares the list.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class UploadAICheck(
    val personsOnScreen: ArrayList<Int>,
    val faceVCheck: String?,
    val faceVCheckDesc: String?
)
