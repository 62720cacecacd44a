/*
 * Wraps the trip API calls for the scheduled-trips screen. Each method builds a request through
 * TripsApiManager and hands it to BaseRepo.loadNetwork with a ResponseCallback. It then unwraps
 * the ResponseEntity into the caller's ResultListener. Network failures reach the caller as the
 * same BusinessError, while a successful reply is judged by its entity, differently for each call.
 */
package es.torsator.pidetaxi.screens.trips.listing.scheduled

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.network.manager.TripsApiManager

class ScheduledTripsRepo : BaseRepo() {
    /**
     * page is forwarded to TripsApiManager as given; no range check is made here.
     */
    fun getScheduledTrips(page: Int, resultListener: ResultListener<ListBaseResponse<List<Trip>>>) {
        loadNetwork(TripsApiManager.getScheduledTrips(page), object : ResponseCallback<
                ResponseEntity<ListBaseResponse<List<Trip>>>
                >() {
            override fun onSuccess(data: ResponseEntity<ListBaseResponse<List<Trip>>>) {
                // A response with a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            // The error from loadNetwork is passed on unchanged, so its code reaches the
            // presenter.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }

    /**
     * tripId and the request body are forwarded as given; the String result is what the
     * presenter's onSuccess receives.
     */
    fun editTrip(tripId: String, createTripRequest: CreateTripRequest, resultListener: ResultListener<String>) {
        loadNetwork(TripsApiManager.editTrip(tripId, createTripRequest), object : ResponseCallback<
                ResponseEntity<String>> (){
            override fun onSuccess(data: ResponseEntity<String>) {
                // Unlike the listing above, an edit whose reply has no body still reports success,
                // with an empty string, so the caller is never left waiting.
                resultListener.onSuccess(data.entity ?: "")
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }
}
