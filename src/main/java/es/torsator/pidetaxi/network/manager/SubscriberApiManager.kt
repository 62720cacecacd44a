/*
 * Exposes the subscriber-account HTTP calls as one singleton. Each method asks the inherited
 * secureRequest for an implementation of an API interface, passes its argument straight through
 * and returns that interface's Observable untouched. All endpoint paths are built from one private
 * prefix, so changing the client API version means editing only that prefix.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest
import es.torsator.pidetaxi.network.apis.PaymentApi
import es.torsator.pidetaxi.network.apis.SubscriberApi

import io.reactivex.Observable

object SubscriberApiManager : ApiManager() {

    private const val SUBSCRIBER_BASE_API = "mobile/v1/client"
    /**
     * Being const, these paths are compile-time constants and may be used as annotation arguments;
     * for example, this one resolves to mobile/v1/client/subscribers.
     */
    const val GET_UNACTIVE_SUBSCRIBERS = "$SUBSCRIBER_BASE_API/subscribers"
    const val REQUEST_VERIFY_SUBSCRIBER_EMAIL = "$SUBSCRIBER_BASE_API/subscribers/link"
    const val VERIFY_SUBSCRIBER_EMAIL = "$SUBSCRIBER_BASE_API/subscribers/verifyLink"
    const val ACTIVATE_SUBSCRIBER = "$SUBSCRIBER_BASE_API/subscribers/activate"

    /**
     * The email is passed on unchanged; an empty or malformed address is not checked here.
     */
    fun getUnactivatedSubscribers(email: String): Observable<ResponseEntity<List<SubscriberDataAccount>>> {
        return secureRequest(SubscriberApi::class.java).getUnactivatedSubscriberAccount(email)
    }

    fun requestSubscriberEmailLink(subscriberEmailLinkRequest: SubscriberEmailLinkRequest): Observable<ResponseEntity<BaseResponse>> {
        return secureRequest(SubscriberApi::class.java).requestSubscriberEmailLink(subscriberEmailLinkRequest)
    }

    fun verifySubscriberEmail(subscriberEmailVerificationRequest: SubscriberEmailVerificationRequest): Observable<ResponseEntity<BaseResponse>> {
        return secureRequest(SubscriberApi::class.java).verifySubscriberEmail(subscriberEmailVerificationRequest)
    }

    fun activateSubscriberAccount(activateSubscriberAccountRequest: ActivateSubscriberAccountRequest): Observable<ResponseEntity<SubscriberDataAccount>> {
        return secureRequest(PaymentApi::class.java).activateSubscriberAccount(activateSubscriberAccountRequest)
    }

}
