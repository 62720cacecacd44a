/*
 * Runs the password-change call through the shared loadNetwork helper and turns its
 * ResponseCallback into the caller's ResultListener. On success it unwraps the response envelope;
 * business errors are passed through.
 */
package es.torsator.pidetaxi.screens.change_password

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ChangePasswordRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.UserApiManager

class ChangePasswordRepo : BaseRepo() {

    fun changePassword(changePasswordRequest: ChangePasswordRequest, resultListener: ResultListener<BaseResponse>) {

        // UserApiManager.changePassword builds the call, and loadNetwork decides which callback
        // below fires.
        loadNetwork(UserApiManager.changePassword(changePasswordRequest), object : ResponseCallback<ResponseEntity<BaseResponse>>() {
            override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                // A success without an entity is still a success: the envelope itself is passed on.
                resultListener.onSuccess(data.entity ?: data)
            }

            // The business error is forwarded unchanged, so the screen can switch on its
            // errorCode.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
