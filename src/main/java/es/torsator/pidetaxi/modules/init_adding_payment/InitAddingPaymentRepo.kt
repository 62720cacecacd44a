/*
 * Wraps the payment API calls to start adding a payment method and turns their network callbacks
 * into ResultListener results. Both methods pass the caller's keys and payment method unchanged to
 * PaymentApiManager and hand the request to loadNetwork. The generic flow forwards the plain
 * BaseResponse. The PayPal flow unwraps a ResponseEntity first.
 */
package es.torsator.pidetaxi.modules.init_adding_payment

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.InitAddPayPalResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.PaymentApiManager

class InitAddingPaymentRepo : BaseRepo() {

    fun initAddPayment(
        publicKey: String,
        authKey: String,
        keyType: String,
        paymentMethod: String,
        resultListener: ResultListener<BaseResponse>
    ) {
        // The request is built here and run by loadNetwork, which reports through the
        // ResponseCallback below.
        loadNetwork(
            PaymentApiManager.initAddPayment(
                publicKey, authKey, keyType, paymentMethod
            ),
            object : ResponseCallback<BaseResponse>() {
                override fun onSuccess(data: BaseResponse) {
                    // The whole BaseResponse is forwarded as received, with no unwrapping.
                    resultListener.onSuccess(data)
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }

    fun initAddPayPalPayment(
        publicKey: String,
        authKey: String,
        keyType: String,
        paymentMethod: String,
        resultListener: ResultListener<InitAddPayPalResponse>
    ) {
        // Unlike the generic flow, this endpoint's body is a ResponseEntity wrapper that holds the
        // PayPal data.
        loadNetwork(
            PaymentApiManager.initAddPayPalPayment(
                publicKey, authKey, keyType, paymentMethod
            ),
            object : ResponseCallback<ResponseEntity<InitAddPayPalResponse>>() {
                // resultListener.onSuccess returns Unit, so the let always yields a non-null value
                // and the elvis branch runs only when entity itself is null.
                override fun onSuccess(data: ResponseEntity<InitAddPayPalResponse>) {
                    // If entity is null, onError is called.
                    data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
                }

                override fun onFailed(businessError: BusinessError) {
                    // Network or business failures are forwarded unchanged.
                    resultListener.onError(businessError)
                }
            })
    }
}
