/*
 * Builds the SMS activation and resend calls through UserApiManager, runs them with BaseRepo's
 * loadNetwork and unwraps each ResponseEntity reply into the presenter's ResultListener.
 */
package es.torsator.pidetaxi.screens.activation.sms

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ActivateSmsRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.UserApiManager

class SMSActivationRepo : BaseRepo() {

    fun activate(
        code: String,
        email: String,
        resultListener: ResultListener<LoginResponse>
    ) {

        // The request pairs the typed code with the account email.
        val activateSmsRequests = ActivateSmsRequest()
        activateSmsRequests.email = email
        activateSmsRequests.smsCode = code

        loadNetwork(UserApiManager.activateBySMS(activateSmsRequests), object :
            ResponseCallback<ResponseEntity<LoginResponse>>() {

            override fun onSuccess(data: ResponseEntity<LoginResponse>) {
                // A success response must carry an entity; one without it reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                // Failures pass through unchanged, keeping any extraData the activity checks for
                // the email method.
                resultListener.onError(businessError)
            }
        })
    }

    fun resendActivationCode(
        email: String,
        resultListener: ResultListener<BaseResponse>
    ) {

        loadNetwork(UserApiManager.resendSMS(email), object : ResponseCallback<ResponseEntity<BaseResponse>>() {

            // The fallback to data type-checks only because the envelope is itself a BaseResponse;
            // the presenter does not read the payload either way.
            override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                // A success without an entity is still a success: the envelope itself is passed on.
                resultListener.onSuccess(data.entity ?: data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
