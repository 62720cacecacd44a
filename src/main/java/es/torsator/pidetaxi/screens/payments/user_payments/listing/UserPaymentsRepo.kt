/*
 * Wraps the PaymentApiManager calls for the listing screen. Each call goes through loadNetwork
 * with a ResponseCallback, whose onSuccess and onFailed are turned into the presenter's
 * ResultListener onSuccess and onError. The card listing first unwraps a ResponseEntity, while
 * both delete calls forward the BaseResponse unchanged.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.PaymentApiManager

class UserPaymentsRepo: BaseRepo(){

    /**
     * page is passed to the API unchanged, and no bounds are checked here.
     */
    fun getUserPayments(page: Int, resultListener: ResultListener<ListBaseResponse<List<CreditCardInfo>>>) {
        loadNetwork(PaymentApiManager.getUserPayments(page), object: ResponseCallback<ResponseEntity<ListBaseResponse<List<CreditCardInfo>> > >() {
            // The error for a null entity is a BusinessError built with no arguments, unlike
            // onFailed, which forwards the error it receives.
            override fun onSuccess(data: ResponseEntity< ListBaseResponse<List<CreditCardInfo>> >) {
                // A response with a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }

    /**
     * Takes a subscriber id rather than a payment method id. The presenter maps a trip-assigned
     * error from this call to showRemoveSubscriberError.
     */
    fun deleteSubscriberAccount(subscriberId: String, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(PaymentApiManager.deleteSubscriberPayment(subscriberId), object: ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }

    /**
     * paymentId comes from PaymentMethodModel.id in the presenter. Success and failure pass
     * straight through without the response being inspected.
     */
    fun deletePayment(paymentId: String, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(PaymentApiManager.deletePayment(paymentId), object: ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }
}
