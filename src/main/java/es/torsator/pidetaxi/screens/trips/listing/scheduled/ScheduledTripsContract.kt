/*
 * Pairs the scheduled-trips screen with its presenter. The presenter fetches trips by page and
 * edits a trip by id, and reports each outcome through the matching success or failure callback on
 * the view.
 */
package es.torsator.pidetaxi.screens.trips.listing.scheduled

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

interface ScheduledTripsContract {

    interface View : BaseView {
        fun showScheduledTrips(trips: ListBaseResponse<List<Trip>>)
        fun onGettingScheduledTripsFailed()
        fun onEditTripSuccess()
        fun onEditTripFailed(errorMessage: Int)
    }

    interface Presenter {
        fun getScheduledTrips(page: Int)
        fun editTrip(tripId: String, createTripRequest: CreateTripRequest)
    }
}
