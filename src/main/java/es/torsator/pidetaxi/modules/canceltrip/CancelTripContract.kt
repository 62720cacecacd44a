/*
 * Declares the cancel-trip contract: a presenter that fetches a trip's cancellation policy or
 * cancels the trip, and the view callbacks that report each success.
 */
package es.torsator.pidetaxi.modules.canceltrip

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.CancelationPolicyResponse

interface CancelTripContract {

    interface Presenter {
        fun cancelTrip(tripId: String)
        fun getCancelationPolicy(tripId: String)
    }

    interface View : BaseView {
        fun onCancelTripSuccess()
        fun onGettingCancelationPolicySuccess(cancelationPolicy: CancelationPolicyResponse)
    }
}
