/*
 * Turns each view request into one repository call and maps its outcome back to view callbacks.
 * Each method shows loading first and hides it before any result callback, whether the call
 * succeeds or fails. Every view access uses a null-safe call, so when mView is null the loading,
 * result and error calls are skipped without notice.
 */
package es.torsator.pidetaxi.screens.payBeforeTracking

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest
import es.torsator.pidetaxi.utils.ErrorCode

class PayBeforeTrackingPresenter :
    BasePresenterImpl<PayBeforeTrackingContract.View, PayBeforeTrackingRepo>(),
    PayBeforeTrackingContract.Presenter {

    /**
     * Created with the presenter and overrides the base class's repository property, so pay and
     * applyVoucher share this one instance.
     */
    override var repository = PayBeforeTrackingRepo()

    override fun pay(tripId: String, payTripRequest: PayTripInvoiceRequest) {
        mView?.showLoading()
        repository.pay(tripId, payTripRequest, object : ResultListener<PayResponse> {
            override fun onSuccess(data: PayResponse) {
                mView?.hideLoading()
                mView?.onPaySuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()

                // Error 4216 is handed to the view; any other shows its message
                if (businessError.errorCode == ErrorCode.TRIP_ALREADY_PAID) {
                    mView?.onPayFailure(businessError)
                } else mView?.showError(businessError.errorCode?.let {
                    BusinessError.getErrorMessage(
                        it
                    )
                })
            }
        })
    }

    override fun applyVoucher(tripId: String, applyVoucherRequest: ApplyVoucherRequest) {
        mView?.showLoading()
        repository.applyVoucher(tripId, applyVoucherRequest,
            object : ResultListener<ApplyVoucherResponse> {
                override fun onSuccess(data: ApplyVoucherResponse) {
                    mView?.hideLoading()
                    mView?.onApplyVoucherSuccess(data)
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    // Unlike pay, every voucher error reaches the view through
                    // onApplyVoucherFailed first and is then shown as a message, with no special
                    // error code; a null errorCode again passes null to showError.
                    mView?.onApplyVoucherFailed()
                    mView?.showError(businessError.errorCode?.let {
                        BusinessError.getErrorMessage(
                            it
                        )
                    })
                }
            })
    }
}
