/*
 * Uploads a local file to a COS bucket, then reports the finished record to the server, and posts
 * each stage as an UploadMessage on the default EventBus. run or resume builds a PutObjectRequest
 * and starts it asynchronously, with this object as the listener, so the COS callbacks drive
 * everything after that. onProgress starts a Timer that posts percentages. onSuccess stops the
 * timer and launches the notify request in a coroutine, while onFailed and onCancel tear down
 * through cancel. The codes posted are 0 for progress, 1 from onSuccess, 2 from onFailed, 3 from
 * onCancel, 4 for an accepted notify and 5 for a notify error.
 */
package com.evletix.life.tpsl_sdk.upload.service

import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.RecordService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.service.model.RecordFinishNotifyResponse
import com.evletix.life.tpsl_sdk.service.model.RecordResult
import com.evletix.life.tpsl_sdk.service.model.UploadFinishNotifyPicture
import com.evletix.life.tpsl_sdk.service.model.UploadFinishNotifyRequest
import com.evletix.life.tpsl_sdk.service.response.Response
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool
import com.tencent.cos.COSClient
import com.tencent.cos.model.COSRequest
import com.tencent.cos.model.COSResult
import com.tencent.cos.model.PutObjectRequest
import com.tencent.cos.task.listener.IUploadTaskListener
import com.tencent.cos.utils.SHA1Utils
import kotlinx.coroutines.Job
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class UploadTask(
    private val cosClient: COSClient,
    private val uploadModel: UploadModel,
    private val recordResult: RecordResult
) : IUploadTaskListener {
    /**
     * Every posted message carries this record number.
     */
    private val contNo = recordResult.contNo
    /**
     * This is set only by run or resume, and cancel reads its requestId, so calling cancel before
     * either of them throws UninitializedPropertyAccessException.
     */
    private lateinit var putObjectRequest: PutObjectRequest
    private var timer: Timer? = null
    /**
     * The latest byte counts from onProgress are written here and read on the Timer thread.
     */
    private var currentSize = 0L
    /**
     * This starts at 1 so the percentage division has a nonzero divisor before the first progress
     * callback arrives.
     */
    private var totalSize = 1L
    private var job: Job? = null

    fun run() {
        putObjectRequest = PutObjectRequest()
        putObjectRequest.apply {
            bucket = uploadModel.bucket
            cosPath = uploadModel.cosPath
            srcPath = uploadModel.srcPath
            sign = uploadModel.sign
            insertOnly = "0"
            sliceFlag = true
            // Slicing is enabled with a slice size of 1024 * 1024 = 1,048,576 bytes.
            sliceSize = 1024 * 1024
            // The SHA-1 of the whole source file is computed on the calling thread before the
            // upload is started.
            sha = SHA1Utils.getFileSha1(srcPath)
            listener = this@UploadTask
        }
        // Results arrive later through the IUploadTaskListener overrides below.
        cosClient.putObjectAsyn(putObjectRequest)
    }

    override fun onSuccess(cosRequest: COSRequest, cosResult: COSResult) {
        EventBus.getDefault().post(UploadMessage(1, contNo))
        // The timer is stopped before the notify step, so no progress message follows the code 1
        // message.
        cancelTimer()
        uploadSuccNotify()
    }

    override fun onFailed(cosRequest: COSRequest, cosResult: COSResult) {
        EventBus.getDefault().post(UploadMessage(2, contNo, cosResult.msg))
        // cancel also stops the timer and any notify job.
        cancel()
    }

    override fun onCancel(cosRequest: COSRequest, cosResult: COSResult) {
        EventBus.getDefault().post(UploadMessage(3, contNo, cosResult.msg))
        cancel()
    }


    override fun onProgress(cosRequest: COSRequest, currentSize: Long, totalSize: Long) {
        this.currentSize = currentSize
        this.totalSize = totalSize
        // Only the first callback creates the timer, and later calls just update the sizes it
        // reads. For example, 3,145,728 of 10,485,760 bytes gives 314,572,800 / 10,485,760 = 30,
        // with Long division truncating.
        if (timer == null) {
            timer = Timer()
            // Posts the upload percentage every 100 ms
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    EventBus.getDefault()
                        .post(UploadMessage(0, contNo, (this@UploadTask.currentSize * 100 / this@UploadTask.totalSize).toInt()))
                }
            }, 100, 100)
        }
    }

    /**
     * This builds the same request as run, but as a new object, so cancel targets the requestId of
     * this latest request.
     */
    fun resume() {
        putObjectRequest = PutObjectRequest()
        putObjectRequest.apply {
            bucket = uploadModel.bucket
            cosPath = uploadModel.cosPath
            srcPath = uploadModel.srcPath
            sign = uploadModel.sign
            insertOnly = "0"
            sliceFlag = true
            sliceSize = 1024 * 1024
            sha = SHA1Utils.getFileSha1(srcPath)
            listener = this@UploadTask
        }
        cosClient.putObjectAsyn(putObjectRequest)
    }

    fun cancel() {
        cosClient.cancelTask(putObjectRequest.requestId)
        job?.cancel()
        job = null
        cancelTimer()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun uploadSuccNotify() {
        // The Job is kept in a field so cancel can stop the notify coroutine.
        job = Job()
        val notifyService = ServiceManager.instance.createService(RecordService::class.java)
        val body = createUploadRequest()
        launchCommonPool(job) {
            try {
                val recordFinishNotifyResponse: Response<RecordFinishNotifyResponse> =
                    notifyService.uploadFinishNotify(body).blockingFirst()
                // Only a success with non-null data posts code 4 with the server's contNo.
                // Otherwise token expiry, server busy and all other cases are checked in that
                // order, and each posts code 5 with a fixed message.
                if (recordFinishNotifyResponse.isSuccess && recordFinishNotifyResponse.data != null) {
                    EventBus.getDefault().post(
                        UploadMessage(
                            4,
                            contNo, recordFinishNotifyResponse.data!!.contNo
                        )
                    )
                } else if (recordFinishNotifyResponse.isTokenOverDue) {
                    EventBus.getDefault().post(
                        UploadMessage(
                            5,
                            contNo, "登录过期,请重新进入双录"
                        )
                    )
                } else if (recordFinishNotifyResponse.isServerBusy) {
                    EventBus.getDefault().post(
                        UploadMessage(
                            5,
                            contNo, "访问人数较多,请稍后再试"
                        )
                    )
                } else {
                    EventBus.getDefault().post(
                        UploadMessage(
                            5,
                            contNo, "双录查询出错,请稍后再试"
                        )
                    )
                }
            } catch (e: Throwable) {
                // Any throwable, including one from building or sending the request, is mapped
                // through handleException, and its message is posted as code 5.
                EventBus.getDefault().post(UploadMessage(5, contNo, e.handleException().message))
            }
        }

    }

    /**
     * Each picture of recordResult is copied field by field into an UploadFinishNotifyPicture,
     * keeping the list order, and an empty list stays empty. The list is then combined with the
     * record fields into an UploadFinishNotifyRequest, which RequestUtils turns into an OkHttp
     * body.
     */
    private fun createUploadRequest(): RequestBody {
        val pictures: ArrayList<UploadFinishNotifyPicture> = ArrayList()
        for (picture in recordResult.pictures) {
            val finishPic = UploadFinishNotifyPicture(
                picture.picName,
                picture.stepName,
                picture.picType,
                picture.pointId,
                picture.busiType,
                picture.timeNode,
                picture.pointAiCheck,
                picture.pointAiCheckDesc,
                picture.pointStartTime,
                picture.pointEndTime,
                picture.pointAiCheckTime
            )
            pictures.add(finishPic)
        }
        val notifyRequest = UploadFinishNotifyRequest(
            recordResult.source,
            recordResult.contNo,
            recordResult.comCode,
            recordResult.riskTypes,
            recordResult.scanDateTime,
            recordResult.video,
            pictures,
            recordResult.zipUrl,
            recordResult.versionNum,
            recordResult.serialNum,
            recordResult.eqInfor,
            recordResult.aiCheck,
            recordResult.docs
        )
        return RequestUtils.createRequest(notifyRequest)
    }
}
