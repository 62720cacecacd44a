/*
 * Drives the scheduled-trips screen by turning view requests into repository calls and reporting
 * each outcome back to the view. Every request first shows the loading state, then waits for a
 * ResultListener callback. Every view call goes through mView?, so results that arrive after the
 * view is gone are dropped. On error, a BusinessError that carries a code is turned into a message
 * with BusinessError.getErrorMessage before showError.
 */
package es.torsator.pidetaxi.screens.trips.listing.scheduled

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

class ScheduledTripsPresenter: BasePresenterImpl<ScheduledTripsContract.View, ScheduledTripsRepo>(),
    ScheduledTripsContract.Presenter {
    override var repository: ScheduledTripsRepo = ScheduledTripsRepo()
    override fun getScheduledTrips(page: Int) {
        mView?.showLoading()
        repository.getScheduledTrips(page, object :
            ResultListener<ListBaseResponse<List<Trip>>> {
            // The loading state is hidden before the page is shown, so the view sees the two calls
            // in that order.
            override fun onSuccess(data: ListBaseResponse<List<Trip>>) {
                mView?.hideLoading()
                mView?.showScheduledTrips(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onGettingScheduledTripsFailed()
                // When errorCode is null, showError receives null instead of a message.
                mView?.showError(businessError.errorCode?.let {
                    BusinessError.getErrorMessage(
                        it
                    )
                })
            }
        })
    }

    override fun editTrip(tripId: String, createTripRequest: CreateTripRequest) {
        mView?.showLoading()
        repository.editTrip(tripId, createTripRequest, object : ResultListener<String> {
            // This path does not call hideLoading; onEditTripSuccess is the only view call made
            // here.
            override fun onSuccess(data: String) {
                mView?.onEditTripSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // onEditTripFailed runs only when the error has a code, but showError runs either
                // way.
                businessError.errorCode?.let { mView?.onEditTripFailed(it) }
                mView?.showError(businessError.errorCode?.let {
                    BusinessError.getErrorMessage(
                        it
                    )
                })
            }
        })
    }
}
