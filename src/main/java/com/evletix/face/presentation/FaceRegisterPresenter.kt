/*
 * Sends face enrollment requests to a remote face service and reports each outcome to an
 * IFaceRegisterView. Each request builds a form or multipart body, runs the blocking call through
 * withContextCommonPool inside a launchUI coroutine, and sends resCode "0000" to the view's
 * success callback and any other code to its failure callback. Before it uploads, register runs a
 * liveness check on the image. delete and register set the shared ServiceManager.baseUrl and
 * rebuild service, and checkRegister reuses that field, so one of them must run first.
 */
package com.evletix.face.presentation

import android.util.Log
import com.evletix.face.base.BasePresenterImpl
import com.evletix.face.service.FaceService
import com.evletix.face.service.ServiceManager
import com.evletix.face.service.model.RegisterResponse
import com.evletix.face.utils.BitmapUtils
import com.evletix.face.utils.RequestUtils
import com.evletix.face.utils.launchUI
import com.evletix.face.utils.withContextCommonPool
import com.evletix.tpaiface.v1907.face.tpaiface.baidu.FaceVerify
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

class FaceRegisterPresenter : BasePresenterImpl<IFaceRegisterView>(), IFaceRegisterPresenter {

    companion object {
        const val TAG = "FaceRegisterPresenter"
    }
    private lateinit var service: FaceService
    /**
     * Only the register and checkRegister jobs are stored here, so cancelReqs cannot stop a
     * delete; jobs are never removed from the list.
     */
    private val jobs = ArrayList<Job>()

    override fun delete(baseUrl: String, uid: String, sourceSys: String) {
        ServiceManager.baseUrl = baseUrl
        service = ServiceManager().createService(FaceService::class.java)
        launchUI {
            val map = mapOf(
                "uid" to uid,
                "sourceSys" to sourceSys
            )
            val body = RequestUtils.createFormBody(map)
            try {
                val res = withContextCommonPool {
                    // blockingFirst waits for the first response. An error from the stream is
                    // thrown here and handled by the catch below.
                    service.delete(body).blockingFirst()
                }
                if (res.resCode == "0000") {
                    view.deleteSuc(res)
                } else {
                    view.deleteFail(res)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                view.deleteException(t.toString())
            }
        }
    }

    override fun register(baseUrl: String,
                          path: String?,
                          uid: String,
                          utype: String,
                          uname: String, sourceSys: String, isDebug: Boolean, timeout: Int) {
        ServiceManager.baseUrl = baseUrl
        service = ServiceManager().createService(FaceService::class.java)
        val job = launchUI {
            // A null or blank path ends the coroutine without calling the view at all.
            if (path.isNullOrBlank()) return@launchUI
            val map = mapOf(
                "uid" to uid,
                "sourceSys" to sourceSys,
                "utype" to utype,
                "uname" to uname
            )
            // The image file at path is attached as part "imageFile", with the four fields
            // alongside it.
            val body = RequestUtils.createMultipartBody("imageFile", path, map)

            //检测是否活体
            try {
                val verifyResult = withContextCommonPool {
                    FaceVerify.faceVerify(BitmapUtils.readBitmap(path), isDebug, timeout)
                }
                // Registration fails with code "-1" when the face is not live or the verifier
                // returns any non-zero error_code, even if the face is live.
                if (!verifyResult.is_live || verifyResult.error_code != 0) {
                    view.registerFail(RegisterResponse("-1","活体检测失败"))
                    return@launchUI
                }

                val res = withContextCommonPool { service.register(body).blockingFirst() }
                Log.i(TAG, res.toString())
                // The view gets the raw response text before the success or failure callback,
                // whichever one runs.
                view.registerReturn(res.toString())
                if (res.resCode == "0000") {
                    view.registerSuc(res)
                } else {
                    view.registerFail(res)
                }
            } catch (t: CancellationException) {
                throw t
            } catch (t: Exception) {
                t.printStackTrace()
                // Any other thrown exception, from bitmap reading, liveness or network, is reported
                // as code -2; cancelReqs reports nothing.
                view.registerFail(RegisterResponse("-2", t.toString()))
            }
        }
        jobs.add(job)
    }

    override fun cancelReqs() {
        if(jobs.size>0){
            for(j in jobs){
                if(!j.isCancelled)j.cancel()
            }
        }
    }

    override fun checkRegister(uid: String, sourceSys: String, isDebug: Boolean) {
        val job = launchUI {
            val map = mapOf(
                "uid" to uid,
                "sourceSys" to sourceSys
            )
            val body = RequestUtils.createFormBody(map)

            try {
                val res = withContextCommonPool {
                    // If neither delete nor register has run, the lateinit read throws here and is
                    // reported through checkRegisterFail.
                    service.getRecord(body).blockingFirst()
                }

                // Both the code and isRecorded must match. A "0000" response with any other
                // isRecorded goes to checkRegisterFail as plain toString text, not JSON.
                if (res.resCode == "0000" &&
                        res.isRecorded == "1") {
                    view.checkRegisterSuc(Gson().toJson(res))
                } else {
                    view.checkRegisterFail(res.toString())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The message can be null, and it is passed on unchanged.
                view.checkRegisterFail(e.message)
            }
        }
        jobs.add(job)
    }


}
