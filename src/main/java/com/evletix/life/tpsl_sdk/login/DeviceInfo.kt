/*
 * Immutable value holding a device's OS version, vendor, model and IMEI; equality compares all
 * four.
 */
package com.evletix.life.tpsl_sdk.login

data class DeviceInfo(  val osVersion: String,
                        val vendor: String,
                        val model: String,
                        val imei: String)
