/*
 * Downloads a URL into a local file, streaming the response body in 2048-byte chunks and reporting
 * start, percent progress, finish and failure through OnDownloadListener. One shared instance
 * builds a single OkHttpClient on the first download and reuses it for later calls. Each download
 * runs under its own Job, stored by URL so that cancel or cancelAll can stop it, and the copy loop
 * checks that Job before writing each chunk.
 */
package com.evletix.life.tpsl_sdk.record.download

import com.evletix.life.tpsl_sdk.service.Https
import com.evletix.life.tpsl_sdk.utils.launchCommonPool

import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody

class DownloadManager private constructor() {

    companion object {
        val instance = Holder.holder
    }

    object Holder {
        val holder = DownloadManager()
    }

    private var okHttpClient: OkHttpClient? = null

    /**
     * Starting the same URL again replaces the stored Job, so cancel(url) then reaches only the
     * newest transfer; entries stay here after a download ends until cancel or cancelAll removes
     * them.
     */
    private var downloadTasks = HashMap<String, Job>() // key -> url

    fun download(url: String, filePath: String, listener: OnDownloadListener) {
        // Built lazily on the first call and kept for every later download; it forces HTTP/1.1 and
        // takes its SSL socket factory, trust manager and hostname verifier from Https.
        if (null == this.okHttpClient) {
            this.okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .sslSocketFactory(Https.createSSLSocketFactory(), Https.trustManager)
                    .hostnameVerifier(Https.createHostnameVerifier())
                    .build()
        }

        // A fresh Job per call lets cancel stop this transfer alone, and write2File receives the
        // same Job to poll isActive.
        val job = Job()
        launchCommonPool(job) {
            try {
                listener.onDownloadStart()
                val request = Request.Builder().url(url).build()
                // execute() is synchronous, so this blocks the thread running the launched block
                // until the response arrives; a non-2xx status or a null body ends in
                // onDownloadFail.
                val response = this@DownloadManager.okHttpClient!!.newCall(request).execute()
                if (response.isSuccessful && null != response.body()) {
                    write2File(filePath, response.body()!!, listener, job)
                } else {
                    listener.onDownloadFail("download error")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                listener.onDownloadFail("download exception")
            }
        }
        // The Job is stored only after launchCommonPool returns, so the transfer may already have
        // started before it can be cancelled by URL.
        downloadTasks[url] = job
    }

    fun cancel(url: String) {
        downloadTasks[url]?.cancel()
        downloadTasks.remove(url)
    }

    fun cancelAll() {
        for (entry in downloadTasks) {
            entry.value.cancel()
        }
        downloadTasks.clear()
    }

    private fun write2File(filePath: String, responseBody: ResponseBody, listener: OnDownloadListener, job: Job) {
        val totalLength = responseBody.contentLength()
        var currentLength = 0L
        val file = File(filePath)
        // An existing file is not deleted here; FileOutputStream opened below truncates it, so a
        // repeat download overwrites the old contents.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                listener.onDownloadFail("create new file exception")
                return
            }
        }
        val inputStream = responseBody.byteStream()
        val outputStream = FileOutputStream(file)
        val data = ByteArray(2048)
        try {

            var len = inputStream.read(data, 0, 2048)
            // cancel(url) or cancelAll() ends the transfer, and a cancelled download reports nothing.
            while (len >= 0 && job.isActive) {
                outputStream.write(data, 0, len)
                currentLength += len
                // Percent of contentLength, e.g. 1024 of 4096 bytes gives 25; none when the length
                // is unknown (-1) or 0.
                if (totalLength > 0) listener.onDownloadProgress((currentLength * 100 / totalLength).toInt())
                len = inputStream.read(data, 0, 2048)
            }
            // Reached when read returns -1 at end of data; a Job cancelled mid-transfer also
            // leaves the loop but skips this call.
            if (job.isActive) listener.onDownloadFinish(filePath)

        } catch (ex: Exception) {
            ex.printStackTrace()
            listener.onDownloadFail("IOException")
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing the input
            // still lets the output be flushed and closed.
            try {
                inputStream.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                outputStream.flush()
                outputStream.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
