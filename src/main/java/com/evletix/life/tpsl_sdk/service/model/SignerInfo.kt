/*
 * Describes a signer by ID, name, description and a list of integer role codes.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignerInfo(val roles: ArrayList<Int>,
                      val signerId: String,
                      val signerName: String,
                      val desc: String)
