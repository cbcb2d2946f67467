/*
 * Carries signed roles as strings, unlike the integer roles in SignerInfo, plus signer ID and
 * name.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignerResponse(val signedRoles: ArrayList<String>,
                          val signerId: String,
                          val signedName: String)
