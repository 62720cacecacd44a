/*
 * Fetches a page of trip history from the repository and forwards the outcome to the attached
 * view, wrapping each request in the loading indicator.
 */
package es.torsator.pidetaxi.screens.trips.listing.history

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

class HistoryTripsPresenter : BasePresenterImpl<HistoryTripsContract.View, HistoryTripsRepo>(),
    HistoryTripsContract.Presenter{
    override var repository: HistoryTripsRepo = HistoryTripsRepo()

    override fun getHistoryTrips(page: Int) {
        // mView may be null when no view is attached; each view call is then skipped.
        mView?.showLoading()
        repository.getHistoryTrips(page, object : ResultListener<ListBaseResponse<List<Trip>>> {
            override fun onSuccess(data: ListBaseResponse<List<Trip>>) {
                mView?.hideLoading()
                mView?.showHistoryTrips(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // Rolls back the view's page counter before the error is shown.
                mView?.onGettingHistoryTripsFailed()
                // With no errorCode, showError receives null.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        } )
    }
}
