/*
 * Fetches unactivated subscriber accounts for an email via SubscriberApiManager and the inherited
 * loadNetwork. It then converts the network callback into a ResultListener that carries only the
 * inner entity list.
 */
package es.torsator.pidetaxi.screens.subscriber.activate

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.network.manager.SubscriberApiManager

class ActivateSubscriberAccountRepo: BaseRepo() {
    fun getUnactivatedSubscribers(email: String, resultListener: ResultListener<List<SubscriberDataAccount>>) {
        loadNetwork(SubscriberApiManager.getUnactivatedSubscribers(email),
            object : ResponseCallback<ResponseEntity<List<SubscriberDataAccount>>>() {
                override fun onSuccess(dataAccount: ResponseEntity<List<SubscriberDataAccount>>) {
                    // A success response with a null entity reaches onError.
                    dataAccount.entity?.let { data ->
                        resultListener.onSuccess(data)
                    } ?: resultListener.onError(BusinessError())
                }

                // Transport or business failures pass through unchanged, so the listener sees the
                // same BusinessError either way.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
        }
}
