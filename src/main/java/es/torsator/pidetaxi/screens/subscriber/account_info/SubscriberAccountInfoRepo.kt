/*
 * Sends the activation request through PaymentApiManager using BaseRepo's loadNetwork. It converts
 * the network callback into a ResultListener call. A response carrying an entity goes to
 * onSuccess. A response without an entity, and every failure, go to onError.
 */
package es.torsator.pidetaxi.screens.subscriber.account_info

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.network.manager.PaymentApiManager

class SubscriberAccountInfoRepo : BaseRepo() {

    fun activateSubscriberAccount(activateSubscriberAccountRequest: ActivateSubscriberAccountRequest, resultListener: ResultListener<SubscriberDataAccount>) {
        loadNetwork(PaymentApiManager.activateSubscriberAccount(activateSubscriberAccountRequest), object: ResponseCallback<ResponseEntity<SubscriberDataAccount>>() {
            override fun onSuccess(data: ResponseEntity<SubscriberDataAccount>) {
                // A success response with a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                // Failures pass through unchanged, so their error codes reach the presenter's code
                // mapping.
                resultListener.onError(businessError)
            }
        })
    }
}
