/*
 * Lists, adds and deletes the user's stored payment cards, removes or activates subscriber
 * accounts, and starts adding a card or PayPal payment method. Every call except the two init ones
 * goes through secureRequest; those two go through paymentRequest.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.InitAddPayPalResponse
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.network.apis.PaymentApi
import io.reactivex.Observable

object PaymentApiManager : ApiManager() {
    /**
     * LIST and ADD share one path, so the HTTP method declared on the API interface is what
     * separates them.
     */
    const val LIST = "payment/v1/payments"
    const val ADD = "payment/v1/payments"
    /**
     * Placeholders such as {paymentId} and {subscriberId} are Retrofit path placeholders, filled
     * from method arguments.
     */
    const val DELETE = "payment/v1/payments/{paymentId}"
    const val SUBSCRIBER_BASE_API = "mobile/v1/client/subscribers"
    const val DELETE_SUBSCRIBER = "mobile/v1/client/subscribers/{subscriberId}"
    const val INIT_ADD = "mobile/v1/client/payments"
    const val ACTIVATE_SUBSCRIBER = "mobile/v1/client/subscribers/activate"
    private const val PAYMENTS_BASE_API = "payment/v1/payments"

    /**
     * The card list comes wrapped in a paged list response, so callers fetch it one page at a
     * time.
     */
    fun getUserPayments(page: Int): Observable<ResponseEntity<ListBaseResponse<List<CreditCardInfo>>>> {
        return secureRequest(PaymentApi::class.java).getUserPayments(page)
    }

    fun addPayment(creditCardInfo: CreditCardInfo): Observable<ResponseEntity<CreditCardInfo>> {
        return secureRequest(PaymentApi::class.java).addPayment(creditCardInfo)
    }

    fun deletePayment(paymentId: String): Observable<BaseResponse> {
        return secureRequest(PaymentApi::class.java).deletePayment(paymentId)
    }

    fun deleteSubscriberPayment(subscriberId: String): Observable<BaseResponse> {
        return secureRequest(PaymentApi::class.java).deleteSubscriberPayment(subscriberId)
    }

    /**
     * Passes the key material and payment method through as plain strings; only the PayPal variant
     * returns response data.
     */
    fun initAddPayment(publicKey: String, authKey: String, keyType: String, paymentMethod: String): Observable<BaseResponse> {
        return paymentRequest(PaymentApi::class.java).initAddPayment(publicKey, authKey, keyType, paymentMethod)
    }

    fun initAddPayPalPayment(publicKey: String, authKey: String, keyType: String, paymentMethod: String): Observable<ResponseEntity<InitAddPayPalResponse>> {
        return paymentRequest(PaymentApi::class.java).initAddPayPalPayment(publicKey, authKey, keyType, paymentMethod)
    }

    fun activateSubscriberAccount(activateSubscriberAccountRequest: ActivateSubscriberAccountRequest): Observable<ResponseEntity<SubscriberDataAccount>> {
        return secureRequest(PaymentApi::class.java).activateSubscriberAccount(activateSubscriberAccountRequest)

    }
}
