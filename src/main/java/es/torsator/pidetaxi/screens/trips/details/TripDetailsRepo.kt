/*
 * Fetches one trip's details through BaseRepo.loadNetwork using the TripsApiManager request. It
 * adapts the ResponseEntity callback to the presenter's ResultListener, passing the unwrapped
 * TripDetails on success and a BusinessError otherwise.
 */
package es.torsator.pidetaxi.screens.trips.details

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.network.manager.TripsApiManager

class TripDetailsRepo : BaseRepo() {

    fun getTripDetails(tripId: String, resultListener: ResultListener<TripDetails>) {
        loadNetwork(
            TripsApiManager.getTripDetails(tripId),
            object : ResponseCallback<ResponseEntity<TripDetails>>() {
                // With a null entity onError fires, so the caller's loading state is still cleared.
                override fun onSuccess(data: ResponseEntity<TripDetails>) {
                    data.entity?.let { tripDetails ->
                        resultListener.onSuccess(tripDetails)
                    } ?: resultListener.onError(BusinessError())
                }

                // Failures reported by loadNetwork pass their BusinessError through unchanged, so
                // the listener handles them the same way as an empty entity.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            }
        )
    }

}
