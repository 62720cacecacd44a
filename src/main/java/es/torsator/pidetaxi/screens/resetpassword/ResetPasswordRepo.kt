/*
 * Wraps the network call for a password reset. The request from UserApiManager runs through the
 * base class's loadNetwork. Its typed callback is then translated into the ResultListener that the
 * presenter supplies.
 */
package es.torsator.pidetaxi.screens.resetpassword

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.UserApiManager

class ResetPasswordRepo : BaseRepo(){


    fun resetPassword(email : String, resultListener: ResultListener<BaseResponse>){
        loadNetwork(UserApiManager.resetPassword(email), object : ResponseCallback<ResponseEntity<BaseResponse>>() {
            override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                // A success without an entity is still a success: the envelope itself is passed on.
                resultListener.onSuccess(data.entity ?: data)
            }
            // Failures are forwarded unchanged, so the presenter receives the same BusinessError
            // the base callback produced.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
