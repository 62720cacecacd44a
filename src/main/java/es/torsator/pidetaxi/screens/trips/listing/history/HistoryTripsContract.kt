/*
 * Pairs the history screen's view, which receives a page of trips or a failure, with a presenter
 * that requests a page by number.
 */
package es.torsator.pidetaxi.screens.trips.listing.history

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip

interface HistoryTripsContract {
    interface View : BaseView {
        fun showHistoryTrips(trips: ListBaseResponse<List<Trip>>)
        fun onGettingHistoryTripsFailed()
    }

    interface Presenter {
        fun getHistoryTrips(page: Int)
    }
}
