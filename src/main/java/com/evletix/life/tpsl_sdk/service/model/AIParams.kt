/*
 * Groups the speech, title, ID and face parameter sets together.
 */
package com.evletix.life.tpsl_sdk.service.model

data class AIParams(
    val vaR: SpeechParams,
    val ptR: TitleParams,
    val idR: IDParams,
    val faceV: FaceParams
)
