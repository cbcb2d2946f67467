/*
 * Holds recording notification fields, all plain Strings, so recordDateTime's format is not
 * checked here.
 */
package com.evletix.life.tpsl_sdk.service.model

data class RecordNotifyRequest(val source:String,val busiNums:String,val comCode:String,
                               val recordDateTime:String,val versionNum:String,val deviceId:String)
