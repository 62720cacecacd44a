/*
 * Loads one page of in-progress trips for the view: it shows loading, asks the repository, and
 * hides loading on either outcome before reporting. On failure the view's
 * onGettingInProgressTripsFailed runs before showError, so the paging state is rolled back first.
 */
package es.torsator.pidetaxi.screens.trips.listing.inprogress

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

class InProgressTripsPresenter: BasePresenterImpl<InProgressTripsContract.View, InProgressTripsRepo>(), InProgressTripsContract.Presenter {
    override fun getInProgressTrips(page: Int) {
        mView?.showLoading()
        repository.getInProgressTrips(page, object : ResultListener<ListBaseResponse<List<Trip>>> {
            override fun onSuccess(data: ListBaseResponse<List<Trip>>) {
                mView?.hideLoading()
                mView?.showInProgressTrips(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onGettingInProgressTripsFailed()
                // A BusinessError without an errorCode passes null to showError.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

    override var repository: InProgressTripsRepo = InProgressTripsRepo()
}
