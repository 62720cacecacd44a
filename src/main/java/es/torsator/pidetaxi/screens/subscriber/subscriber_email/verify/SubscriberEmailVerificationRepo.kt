/*
 * Wraps two SubscriberApiManager calls in BaseRepo.loadNetwork and adapts loadNetwork's
 * ResponseCallback to the presenter's ResultListener. onSuccess passes the response through
 * unchanged, and onFailed becomes onError with the same BusinessError. Nothing here filters,
 * retries or transforms results, so all handling happens in the presenter.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest
import es.torsator.pidetaxi.network.manager.SubscriberApiManager

class SubscriberEmailVerificationRepo : BaseRepo() {
    fun verifySubscriberEmail(
        subscriberEmailVerificationRequest: SubscriberEmailVerificationRequest,
        resultListener: ResultListener<ResponseEntity<BaseResponse>>
    ) {
        // The API call object is created here and handed to loadNetwork, which decides when the
        // callbacks below run.
        loadNetwork(
            SubscriberApiManager.verifySubscriberEmail(
                subscriberEmailVerificationRequest
            ),
            object : ResponseCallback<ResponseEntity<BaseResponse>>() {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    resultListener.onSuccess(data)
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }

    /**
     * Backs the presenter's requestSubscriberEmailLink and follows the same adapter shape as
     * verifySubscriberEmail.
     */
    fun requestSubscriberEmailRequest(
        subscriberEmailLinkRequest: SubscriberEmailLinkRequest,
        resultListener: ResultListener<ResponseEntity<BaseResponse>>
    ) {
        loadNetwork(
            SubscriberApiManager.requestSubscriberEmailLink(
                subscriberEmailLinkRequest
            ),
            object : ResponseCallback<ResponseEntity<BaseResponse>>() {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    resultListener.onSuccess(data)
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }

}
