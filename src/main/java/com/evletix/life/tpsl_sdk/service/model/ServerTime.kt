/*
 * Holds the time as an unparsed string; no format is checked here.
 */
package com.evletix.life.tpsl_sdk.service.model

data class ServerTime(val time: String)
