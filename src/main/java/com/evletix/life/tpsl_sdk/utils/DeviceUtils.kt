/*
 * Produces an identifier for the device and keeps it in deviceId.txt under a tpslSDK folder on
 * external storage. createDeviceId writes that file on first use and reads it back on later calls,
 * so once written the value stays the same across calls. The written value comes from the
 * device_id shared preference if present, otherwise from a fresh 32-character hex UUID.
 */
package com.evletix.life.tpsl_sdk.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

object DeviceUtils {

    // Read the device id from shared preferences, or generate a new one
    fun getDeviceId(context: Context): String {
        val sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)

        // Nothing is stored back here, so without a saved preference each call returns a different
        // UUID.
        return (sp.getString("device_id", null)
            ?: getUUID())
    }

    fun getUUID(): String {
        // Removing the four dashes turns the 36-character UUID string into 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    fun createDeviceId(context: Context): String? {
        var deviceId: String? = null
        val filePath = Environment.getExternalStorageDirectory().toString() + "/tpslSDK"

        val rootDir = File(filePath)
        // The id file is written when it is missing; otherwise the existing file is read.
        if(!File(rootDir, "deviceId.txt").exists()) {
            rootDir.mkdirs()
            deviceId = getDeviceId(context)

            try {
                // Write into the file
                val path = "$filePath/deviceId.txt"
                val file = File(path).apply {
                    if(!this.exists()) {
                        this.createNewFile()
                    }
                }

                val outputStream = FileOutputStream(file)
                outputStream.write(deviceId.toByteArray())
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any write failure returns null; the next call tries the write again.
                deviceId = null
            }

        } else {
            // Reads the id saved by an earlier call.
            deviceId = getDeviceId()
        }

        return deviceId
    }

    fun getDeviceId(): String? {
        var deviceId: String? = null
        val path = Environment.getExternalStorageDirectory().toString() + "/tpslSDK/deviceId.txt"
        val file = File(path)
        if(file.exists()){
            FileInputStream(path).use {
                // Reads the file into one buffer sized by its length and decodes it as UTF-8; a
                // missing file gives null.
                val length = file.length().toInt()
                deviceId = try {
                    val buffer = ByteArray(length)
                    it.read(buffer)

                    String(buffer, Charsets.UTF_8)
                } catch (e: Exception) {
                    e.printStackTrace()

                    null
                }
            }
        }

        return deviceId
    }
}
