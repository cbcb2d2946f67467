package com.evletix.face.utils

import java.io.File

object FileUtils {

    /**
     * Deletes the folder and everything in it.
     */
    fun deleteDir(path: String): Boolean = File(path).deleteRecursively()

    fun createOrExistsDir(path: String): Boolean {
        val file = File(path)
        return if (file.exists()) file.isDirectory else file.mkdirs()
    }
}
