/*
 * Groups a document category and its document numbers with one policy and a list of signers.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignRequest(
    val docCategory: String,
    val docNums: ArrayList<String>,
    val policy: PolicyItem,
    val signers: ArrayList<SignerEntity>
)
