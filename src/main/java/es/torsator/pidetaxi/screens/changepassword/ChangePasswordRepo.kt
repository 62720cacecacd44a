package es.torsator.pidetaxi.screens.changepassword

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ChangePasswordRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.UserApiManager

class ChangePasswordRepo: BaseRepo() {
    /**
     * Unwraps the response envelope before handing it on.
     */
    fun changePassword(changePasswordRequest: ChangePasswordRequest, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(UserApiManager.changePassword(changePasswordRequest), object : ResponseCallback<ResponseEntity<BaseResponse>>(){
            override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                // Only a non-null entity reaches onSuccess; a success with no entity calls neither
                // listener method.
                data.entity?.let {
                    resultListener.onSuccess(it)
                }
            }

            // Passes the failure through unchanged so the view can read its error code.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
