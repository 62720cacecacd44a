/*
 * Declares the rating screen's contract: the presenter submits ratings and saves or clears stored
 * trip data, and the view hears of success.
 */
package es.torsator.pidetaxi.screens.rating

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.RateRequest

interface RatingContract {

    interface Presenter {
        fun rateTrip(tripId: String, rateRequest: RateRequest)
        fun saveTripData(tripId: String?, driverName: String?)
        fun clearRatingData()
    }

    interface View : BaseView {
        fun onRateTripSuccess()
    }

}
