/*
 * Runs the user API's change-password call through BaseRepo.loadNetwork. It turns that call's
 * ResponseCallback into the presenter's ResultListener, so the presenter never sees ResponseEntity
 * or network types directly.
 */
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
    fun changePassword(changePasswordRequest: ChangePasswordRequest, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(UserApiManager.changePassword(changePasswordRequest), object : ResponseCallback<ResponseEntity<BaseResponse>>(){
            override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                // A success without an entity is still a success: the envelope itself is passed on.
                resultListener.onSuccess(data.entity ?: data)
            }

            override fun onFailed(businessError: BusinessError) {
                // The BusinessError is forwarded unchanged so the view can still match on its
                // errorCode.
                resultListener.onError(businessError)
            }
        })
    }
}
