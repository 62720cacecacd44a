/*
 * Sends the email-link request through BaseRepo.loadNetwork, using the call built by
 * SubscriberApiManager. It adapts ResponseCallback to the presenter's ResultListener: a success
 * passes the response on unchanged, and onFailed is logged and forwarded as onError with the same
 * BusinessError.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email

import android.util.Log

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.network.manager.SubscriberApiManager

class SubscriberEmailRepo : BaseRepo() {
    fun requestSubscriberEmailRequest(
        subscriberEmailLinkRequest: SubscriberEmailLinkRequest,
        resultListener: ResultListener<ResponseEntity<BaseResponse>>
    ) {

        // The request object goes to the API manager as is; this class adds no fields or checks.
        loadNetwork(SubscriberApiManager.requestSubscriberEmailLink(subscriberEmailLinkRequest),
            object : ResponseCallback<ResponseEntity<BaseResponse>>() {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    resultListener.onSuccess(data)
                }

                // Failures are not filtered or mapped here; the presenter decides how to show each
                // error code.
                override fun onFailed(businessError: BusinessError) {
                    Log.d("SubscriberRepo", ">>> onFailed - $businessError")
                    resultListener.onError(businessError)
                }

            })
    }
}
