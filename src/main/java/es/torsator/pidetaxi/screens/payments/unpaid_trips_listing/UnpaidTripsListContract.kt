/*
 * The presenter loads unpaid trips, and the view receives them to display.
 */
package es.torsator.pidetaxi.screens.payments.unpaid_trips_listing

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.TrackingInfo

interface UnpaidTripsListContract {

    interface View : BaseView {
        fun showUnpaidTripsList(userUnpaidTrips: List<TrackingInfo>)
    }

    interface Presenter {
        fun getUnpaidTripsList()
    }

}
