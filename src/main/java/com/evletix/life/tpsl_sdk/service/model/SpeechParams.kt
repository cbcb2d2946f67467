/*
 * Holds an on flag and a list of exceptOrgCodes strings.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechParams(val on: Boolean,
                        val exceptOrgCodes: ArrayList<String>)
