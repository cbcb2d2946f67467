/*
 * Pairs a Person with two boolean flags, comment and signature, compared by value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignerEntity(val person: Person,
                        val comment: Boolean,
                        val signature: Boolean)
