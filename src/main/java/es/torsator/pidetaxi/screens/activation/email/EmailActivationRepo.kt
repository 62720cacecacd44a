/*
 * Sends the request to resend the activation email and adapts the network callback to the caller's
 * ResultListener, so that onSuccess maps to onSuccess and onFailed maps to onError.
 */
package es.torsator.pidetaxi.screens.activation.email

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.network.manager.UserApiManager

class EmailActivationRepo : BaseRepo() {

    /**
     * Reenvia el mail de activacion
     */
    fun resendActivationEmail(email: String, resultListener: ResultListener<BaseResponse>) {

        // The request built by UserApiManager goes to loadNetwork, and both the response data and
        // the BusinessError are forwarded unchanged.
        loadNetwork(UserApiManager.resendActivationEmail(email),
            object : ResponseCallback<BaseResponse>() {
                override fun onSuccess(data: BaseResponse) {
                    resultListener.onSuccess(data)
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }
}
