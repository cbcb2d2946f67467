/*
 * Contract for face enrollment: registering an image for a user, checking registration, deleting a
 * user on baseUrl, and cancelling requests.
 */
package com.evletix.face.presentation

import com.evletix.face.base.BasePresenter

interface IFaceRegisterPresenter: BasePresenter<IFaceRegisterView>{
    fun cancelReqs()
    fun register(baseUrl:String, path:String?, uid:String, utype:String, uname:String, sourceSys:String, isDebug:Boolean, timeout: Int)
    fun checkRegister(uid:String, sourceSys:String, isDebug:Boolean)
    fun delete(baseUrl:String,uid: String,sourceSys: String)
}
