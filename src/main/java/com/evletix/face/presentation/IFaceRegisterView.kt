/*
 * Callbacks for enrollment: register and delete report success or failure with typed server
 * responses, while the registration check, raw register output and delete exceptions pass optional
 * strings.
 */
package com.evletix.face.presentation

import com.evletix.face.base.BaseView
import com.evletix.face.service.model.DeleteResponse
import com.evletix.face.service.model.RegisterResponse

interface IFaceRegisterView : BaseView {
    fun registerFail(data: RegisterResponse)
    fun registerSuc(data: RegisterResponse)
    fun checkRegisterFail(data:String?)
    fun checkRegisterSuc(data:String?)
    fun registerReturn(data:String?)

    fun deleteFail(data:DeleteResponse)
    fun deleteSuc(data:DeleteResponse)
    fun deleteException(data: String?)
}
