/*
 * Pairs an integer status and a signer list with signedDocs, which is nullable, so callers must
 * null-check it.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignedResponse(val docsignId: String,
                          val status: Int,
                          val signedDocs: ArrayList<SignedDocs>?,
                          val signers: ArrayList<Signer>)
