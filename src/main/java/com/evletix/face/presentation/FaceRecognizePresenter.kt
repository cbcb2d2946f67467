/*
 * Runs a two-stage face check on an image file: a local liveness check through FaceVerify on a
 * background pool, then, only if that passes, a multipart upload to the recognize endpoint.
 * Results reach the view as callbacks: the liveness outcome first, then the raw server response,
 * then a success or failure call. Each launched coroutine is kept so cancelReqs can cancel it.
 */
package com.evletix.face.presentation

import android.util.Log
import com.evletix.face.base.BasePresenterImpl
import com.evletix.face.service.FaceService
import com.evletix.face.service.ServiceManager
import com.evletix.face.utils.BitmapUtils
import com.evletix.face.utils.RequestUtils
import com.evletix.face.utils.launchUI
import com.evletix.face.utils.withContextCommonPool
import com.evletix.tpaiface.v1907.face.tpaiface.baidu.FaceVerify
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

class FaceRecognizePresenter: BasePresenterImpl<IFaceRecognizeView>(),IFaceRecognizePresenter {
    companion object{
        const val TAG = "FaceRecognizePresenter"
    }
    /**
     * Grows by one job per recognize call, even when the path is blank; cancelReqs walks every
     * entry.
     */
    private val jobs = ArrayList<Job>()
    private lateinit var service: FaceService

    override fun recognize(baseUrl:String, path: String?, uid:String, sourceSys:String, sequenceNo:String, isDebug:Boolean, timeout: Int) {
        // The shared base URL is set before the service is built, so each call's service uses that
        // call's URL.
        ServiceManager.baseUrl = baseUrl
        service = ServiceManager().createService(FaceService::class.java)
        val job = launchUI {
            // A null or blank path ends the coroutine with no view callback at all.
            if(path.isNullOrBlank()){
                return@launchUI
            }

            val params = mapOf("uid" to uid, "sourceSys" to sourceSys, "sequenceNo" to sequenceNo, "queryType" to "2")

            val body = RequestUtils.createMultipartBody("imageFile", path, params)
            try {
                val result = withContextCommonPool {
                    FaceVerify.faceVerify(BitmapUtils.readBitmap(path),isDebug,timeout)
                }
                // Only is_live with error_code 0 goes on to the upload; anything else reports
                // error_code and stops, so is_live false with code 0 passes 0 to the view.
                if(result.is_live && result.error_code == 0) {
                    view.liveRecognizeSucc()
                } else if(!result.is_live && result.error_code == 0) {
                    view.liveRecognizeFail(result.error_code)
                    return@launchUI
                } else {
                    view.liveRecognizeFail(result.error_code)
                    return@launchUI
                }

                val res = withContextCommonPool {
                    service.recognize(body).blockingFirst()
                }
                Log.i(TAG,path)
                view.recognizeReturn(res)
                if("0000" == res.resCode) {
                    // A null resultFs throws here, which the generic catch below turns into
                    // recognizeFail.
                    val resultFs = res.resultFs!!
                    if ("0" == resultFs) {
                        view.recognizeFail("识别不通过")
                        return@launchUI
                    }
                    view.recognizeSucc(res)
                } else {
                    view.recognizeFail(getMsg(res.resCode))
                    return@launchUI
                }
            }catch (e:CancellationException){
                throw e
            }catch (e:Exception){
                view.recognizeFail("网络异常")
                e.printStackTrace()
            }
        }
        jobs.add(job)
    }

    override fun cancelReqs() {
        if (jobs.size > 0) for (job in jobs) {
            if (!job.isCancelled) job.cancel()
        }
    }

    /**
     * Maps a server resCode to a message; any unlisted code, such as "0005", gets the same text as
     * "0003".
     */
    private fun getMsg(code:String):String{
        return when(code){
            "0001" -> "接口入参错误"
            "0002" -> "检测不到人脸"
            "0003" -> "此用户未注册"
            "0006" -> "未授权的访问"
            else -> "此用户未注册"
        }
    }
}
