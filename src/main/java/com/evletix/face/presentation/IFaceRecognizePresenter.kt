/*
 * Contract for starting a face recognition request against baseUrl and cancelling pending ones.
 */
package com.evletix.face.presentation

import com.evletix.face.base.BasePresenter

interface IFaceRecognizePresenter: BasePresenter<IFaceRecognizeView> {
    fun recognize(baseUrl:String, path: String?, uid:String, sourceSys:String, sequenceNo:String, isDebug:Boolean, timeout: Int)
    fun cancelReqs()
}
