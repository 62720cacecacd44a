/*
 * Declares the calls between the in-progress trips screen and its presenter; both failure handling
 * and the paged fetch default to doing nothing.
 */
package es.torsator.pidetaxi.screens.trips.listing.inprogress

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

interface InProgressTripsContract {

    interface View : BaseView {
        fun showInProgressTrips(trips: ListBaseResponse<List<Trip>>)
        fun onGettingInProgressTripsFailed() {}
    }
    interface Presenter {
        fun getInProgressTrips(page: Int) {}
    }
}
