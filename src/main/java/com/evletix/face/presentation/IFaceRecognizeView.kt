/*
 * Callbacks for recognition: liveness result first, then the raw server response, then recognition
 * success or a failure message.
 */
package com.evletix.face.presentation

import com.evletix.face.base.BaseView
import com.evletix.face.service.model.RecognizeResponse

interface IFaceRecognizeView: BaseView {
    fun liveRecognizeSucc()
    fun liveRecognizeFail(code:Int)
    fun recognizeReturn(data: RecognizeResponse)
    fun recognizeSucc(data: RecognizeResponse)
    fun recognizeFail(msg:String)
}
