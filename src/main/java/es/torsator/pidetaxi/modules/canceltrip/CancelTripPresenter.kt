/*
 * Runs trip cancellation for the attached view, showing loading before each request and hiding it
 * on every outcome. getCancelationPolicy picks the next step. When cancelling is not allowed it
 * shows a fixed message, and a policy with a current fee is handed to the view. When no fee
 * applies it chains straight into cancelTrip. Errors are turned into a message from their error
 * code and passed to showError.
 */
package es.torsator.pidetaxi.modules.canceltrip

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CancelationPolicyResponse

class CancelTripPresenter : BasePresenterImpl<CancelTripContract.View, CancelTripRepo>(), CancelTripContract.Presenter {

    override var repository: CancelTripRepo = CancelTripRepo()

    override fun cancelTrip(tripId: String) {
        mView?.showLoading()
        repository.cancelTrip(tripId, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onCancelTripSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

    override fun getCancelationPolicy(tripId: String) {
        mView?.showLoading()
        repository.getCancelationPolicy(tripId, object : ResultListener<CancelationPolicyResponse> {
            override fun onSuccess(data: CancelationPolicyResponse) {
                mView?.hideLoading()
                if (!data.canCancel) {
                    mView?.showMessage(R.string.error_canceling_trip_failed)
                } else {
                    if (data.currentFee != null) {
                        mView?.onGettingCancelationPolicySuccess(data)
                    } else {
                        // No fee applies, so the trip is cancelled without a view callback;
                        // cancelTrip shows loading again for its own request.
                        cancelTrip(tripId)
                    }
                }
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }
}
