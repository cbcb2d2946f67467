/*
 * Holds an environment number, an auth code and a source string as immutable values.
 */
package com.evletix.life.tpsl_sdk.login

data class TPSLConfig(val environment: Int,

                      val authCode: String,

                      val source: String){
}
