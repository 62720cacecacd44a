/*
 * Starts adding a payment method in two flows, generic and PayPal. Each flow generates a fresh key
 * set, sends it with the payment method through the repository, and reports the result to the
 * attached view. Every view call goes through mView?, so the call is skipped when no view is
 * attached.
 */
package es.torsator.pidetaxi.modules.init_adding_payment

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.InitAddPayPalResponse
import es.torsator.pidetaxi.screens.payments.utils.EncryptionUtils

class InitAddingPaymentPresenter :
    BasePresenterImpl<InitAddingPaymentContract.View, InitAddingPaymentRepo>(),
    InitAddingPaymentContract.Presenter {

    override var repository: InitAddingPaymentRepo = InitAddingPaymentRepo()

    override fun initAddPayment(paymentMethod: String) {
        // New keys are generated on every call. Each !! throws a NullPointerException if the
        // returned map lacks that entry, and this happens before any request is sent.
        val keys = EncryptionUtils.generateKeys()
        val publicKey = keys["publicKey"]!!
        val authKey = keys["authKey"]!!
        val keyType = keys["keyType"]!!
        repository.initAddPayment(
            publicKey,
            authKey,
            keyType,
            paymentMethod,
            object : ResultListener<BaseResponse> {
                // Only a success signal reaches the view; the BaseResponse body is not passed on.
                override fun onSuccess(data: BaseResponse) {
                    mView?.onInitAddPaymentSuccess()
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    // The error code is mapped to a message only when it is non-null; otherwise
                    // showError receives null.
                    mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            })
    }

    override fun initAddPayPalPayment(paymentMethod: String) {
        // Loading is shown before key generation, so a failing !! below leaves it visible.
        mView?.showLoading()
        val keys = EncryptionUtils.generateKeys()
        val publicKey = keys["publicKey"]!!
        val authKey = keys["authKey"]!!
        val keyType = keys["keyType"]!!
        repository.initAddPayPalPayment(
            publicKey,
            authKey,
            keyType,
            paymentMethod,
            object : ResultListener<InitAddPayPalResponse> {
                // Loading is hidden before the view gets the response, so the view's handler runs
                // with the indicator already gone.
                override fun onSuccess(data: InitAddPayPalResponse) {
                    mView?.hideLoading()
                    mView?.onInitAddPaymentSuccess(data)
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            })
    }
}
