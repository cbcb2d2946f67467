/*
 * Bundles a Person, a found flag, a FaceRect and two strings; equality compares the nested values
 * too.
 */
package com.evletix.life.tpsl_sdk.service.model

data class FaceRecogResult(
    val person: Person,
    val faceFound: Boolean,
    val faceRect: FaceRect,
    val faceScore: String,
    val resultDesc: String
)
