/*
 * Bundles video, AI and docShow parameter objects into one recording configuration value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class RecordConfigParams(val video:VideoParams,val ai:AIParams,val docShow:ElectronicParams)
