/*
 * Holds one check's screen tips, jump flag and four nullable recognition configs, any of which may
 * be absent.
 */
package com.evletix.life.tpsl_sdk.service.model

data class CheckItem(
    val checkType: Int?,
    val screenTips: String,
    val jumpOnSuccess: Boolean,
    val vaR: SpeechRecog?,
    val idR: IdRecog?,
    val ptR: TitleRecog?,
    val faceV: FaceRecog?
)
