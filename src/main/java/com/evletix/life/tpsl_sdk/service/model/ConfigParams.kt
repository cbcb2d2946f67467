package com.evletix.life.tpsl_sdk.service.model

/**
 * setting is a JSON text, read as RecordConfigParams.
 */
data class ConfigParams(val setting: String)
