/*
 * Drives the payment screen. Each action shows the view's loading state, asks PayRepo to make the
 * network call, and on either outcome hides loading before reporting the result. mView is read
 * with safe calls at every step, so nothing is delivered while it is null. Pay errors are split by
 * code, while voucher errors always take one path.
 */
package es.torsator.pidetaxi.screens.pay

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest
import es.torsator.pidetaxi.utils.ErrorCode

class PayPresenter: BasePresenterImpl<PayContract.View, PayRepo>(), PayContract.Presenter {
    override var repository: PayRepo = PayRepo()

    override fun pay(tripId: String, payTripRequest: PayTripInvoiceRequest) {
        mView?.showLoading()
        repository.pay(tripId,payTripRequest, object: ResultListener<PayResponse> {
            override fun onSuccess(data: PayResponse) {
                mView?.hideLoading()
                mView?.onPaySuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                when {
                    // 4216 is handed to the view as a payment failure instead of a plain error message
                    businessError.errorCode == ErrorCode.TRIP_ALREADY_PAID -> {
                        mView?.onPayFailure(businessError)
                    }
                    else -> {
                        // Other codes are turned into a message by getErrorMessage; a null
                        // errorCode makes the let yield null, so showError receives null.
                        mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                    }
                }

            }
        })
    }

    override fun applyVoucher(tripId: String, applyVoucherRequest: ApplyVoucherRequest) {
        mView?.showLoading()
        repository.applyVoucher(tripId,applyVoucherRequest, object: ResultListener<ApplyVoucherResponse>{
            override fun onSuccess(data: ApplyVoucherResponse) {
                mView?.hideLoading()
                mView?.onApplyVoucherSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // onApplyVoucherFailed runs before showError, and unlike pay, every error code
                // reaches both calls.
                mView?.onApplyVoucherFailed()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }
}
