/*
 * Loads unpaid trips from the repository and passes them to the attached view, showing a loader
 * around the call.
 */
package es.torsator.pidetaxi.screens.payments.unpaid_trips_listing

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.TrackingInfo

class UnpaidTripsListPresenter : BasePresenterImpl<UnpaidTripsListContract.View, UnpaidTripsListRepo>(), UnpaidTripsListContract.Presenter {

    override var repository = UnpaidTripsListRepo()

    override fun getUnpaidTripsList() {
        // Calls made through mView? are skipped when no view is attached.
        mView?.showLoading()
        repository.getUnpaidTripsList(object : ResultListener<List<TrackingInfo>> {
            override fun onSuccess(data: List<TrackingInfo>) {
                // Loading is hidden before the outcome is shown, on both the success and error
                // paths.
                mView?.hideLoading()
                mView?.showUnpaidTripsList(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // A missing error code passes null to showError; otherwise the code is mapped to
                // its message.
                mView?.showError(
                    businessError.errorCode?.let {
                        BusinessError.getErrorMessage(
                            it
                        )
                    }
                )
            }
        })
    }
}
