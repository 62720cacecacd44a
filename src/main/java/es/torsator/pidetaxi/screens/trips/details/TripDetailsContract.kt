/*
 * Defines the trip details screen's contract: the presenter fetches details, and the view receives
 * the successful result.
 */
package es.torsator.pidetaxi.screens.trips.details

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.TripDetails

interface TripDetailsContract {

    interface View: BaseView {
        fun onGettingTripDetailsSuccess(tripDetails: TripDetails)
    }

    interface Presenter {
        fun getTripDetails(tripId: String)
        fun isInvoiceResourceFound(tripDetails: TripDetails): Boolean
    }

}
