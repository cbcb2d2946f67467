/*
 * Wraps a SignerInfo with a signed flag and a sign time kept as text.
 */
package com.evletix.life.tpsl_sdk.service.model

data class Signer(val signer: SignerInfo,
                  val signed: Boolean,
                  val signTime: String)
