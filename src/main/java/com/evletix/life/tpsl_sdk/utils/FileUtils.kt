/*
 * Stateless filesystem helpers for deleting paths, zipping the direct children of one directory,
 * making a working directory with a fallback location, copying an asset into a file, and checking
 * or naming files. delete chooses between deleteFile and deleteDir, and deleteDir calls both of
 * them recursively. createTmpDir relies on makeDir, which counts a directory that already exists
 * as success.
 */
package com.evletix.life.tpsl_sdk.utils

import android.content.Context
import android.content.res.AssetManager
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {

    /***
     * 删除单个文件或者多个文件
     */
    @Throws(IOException::class)
    fun delete(filePath: String): Boolean {
        // A missing path returns false instead of throwing, just as a failed delete does.
        val file = File(filePath)
        if (!file.exists()) {
            return false
        }
        return if (file.isFile) {
            deleteFile(filePath)
        } else {
            deleteDir(filePath)
        }
    }

    /***
     * 删除单个文件
     */
    @Throws(IOException::class)
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        // A directory path also returns false here; directories have to go through deleteDir.
        return if (file.exists() && file.isFile) {
            file.delete()
        } else false
    }

    /***
     * 删除文件夹
     */
    @Throws(IOException::class)
    fun deleteDir(dirPath: String): Boolean {
        val dirFile = File(dirPath)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return false
        }
        var flag = true
        val files = dirFile.listFiles()
        // 任一子项删除失败即停止
        for (file in files) {
            // Children that are neither a regular file nor a directory are skipped and leave flag
            // unchanged.
            if (file.isFile) {
                flag = deleteFile(file.absolutePath)
                if (!flag) break
            } else if (file.isDirectory) {
                flag = deleteDir(file.absolutePath)
                if (!flag) break
            }
        }
        // The directory itself is removed only after all its children are gone, because
        // File.delete fails on a non-empty directory. After a child fails, the directory stays in
        // place, and any children removed before the failure stay deleted.
        return if (!flag) {
            false
        } else {
            dirFile.delete()
        }
    }

    /***
     * compress the files directly under srcFilePath into zipFilePath
     */
    @Throws(IOException::class)
    fun zipFiles(srcFilePath: String, zipFilePath: String) {
        val outFile = File(zipFilePath)
        // Any previous archive is removed first, so the output holds only the entries written
        // below.
        if (outFile.exists()) {
            outFile.delete()
        }

        val out = ZipOutputStream(FileOutputStream(zipFilePath))
        val srcDir = File(srcFilePath)
        if (srcDir.exists()) {
            val fileList = srcDir.listFiles()

            // Only direct children are read, and each entry is named by its bare file name, so the
            // archive is flat.
            for (file: File in fileList) {
                val fileName = file.name
                val zipEntry = ZipEntry(fileName)
                val inputStream = FileInputStream(file)
                out.putNextEntry(zipEntry)
                var len: Int
                val buffer = ByteArray(4096)
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                len = inputStream.read(buffer)
                while (len != -1) {
                    out.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                out.closeEntry()
            }
            // finish writes the archive's central directory before the stream is closed.
            out.finish()
            out.close()
        }


    }

    fun createTmpDir(context: Context): String {
        val sampleDir = "baiduTTS"
        // 优先使用SD卡根目录
        var tmpDir = Environment.getExternalStorageDirectory().toString() + "/" + sampleDir
        Log.d("file_util", tmpDir)
        // makeDir returns true for a directory that already exists, so reusing the
        // external-storage folder counts as success.
        var created = makeDir(tmpDir)
        if (!created) {
            // 若SD卡读取失败，则存在APP路径下
            tmpDir = context.getExternalFilesDir(sampleDir)?.absolutePath!!
            created = makeDir(tmpDir)
            if (!created) {
                // 抛出异常
                throw RuntimeException("create model resources dir failed :" + tmpDir)
            }
        }
        // Returns whichever of the two locations was made or already existed.
        return tmpDir
    }

    fun makeDir(dirPath: String): Boolean {
        val file = File(dirPath)
        // mkdirs also creates missing parents. Any existing path returns true, even when it is a
        // regular file.
        return if (!file.exists()) {
            file.mkdirs()
        } else {
            true
        }
    }

    @Throws(IOException::class)
    fun copyFromAssets(
            assets: AssetManager,
            source: String,
            dest: String,
            isCover: Boolean
    ) {
        val file = File(dest)
        // An existing dest is kept unless isCover is true. For example, isCover=false with dest
        // present does nothing, while isCover=true overwrites it.
        if (isCover || !isCover && !file.exists()) {
            val `is` = assets.open(source)
            val fos = FileOutputStream(dest)
            try {
                val buffer = ByteArray(1024)
                var size = `is`.read(buffer, 0, 1024)
                while (size >= 0) {
                    fos.write(buffer, 0, size)
                    size = `is`.read(buffer, 0, 1024)
                }
            } finally {
                // The nested finally closes the asset stream even if closing the output stream
                // throws.
                try {
                    fos.close()
                } finally {
                    `is`.close()
                }
            }
        }
    }

    fun checkFileLegal(filePath: String, size: Long): Boolean {
        val file = File(filePath)
        // The size check is strict, so size 0 rejects an empty file. A missing file returns false
        // before its length is read.
        return file.exists() && file.length() > size
    }

    fun createLogFile(dirPath: String): String? {
        return try {
            val dirFile = File(dirPath)
            if (!dirFile.exists()) {
                // The result of mkdirs is ignored, so the path is returned even if the directory
                // could not be made.
                dirFile.mkdirs()
            }
            // Only a path is built and no file is created. The name is dirPath/log_<current epoch
            // millis>.txt, and any exception above gives null.
            dirPath + "/log_" + System.currentTimeMillis() + ".txt"
        } catch (e: Exception) {
            null
        }
    }
}
