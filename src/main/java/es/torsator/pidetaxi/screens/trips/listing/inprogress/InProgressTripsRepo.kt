/*
 * Fetches one page of in-progress trips over the network and unwraps the ResponseEntity for the
 * presenter. loadNetwork runs the TripsApiManager request and calls back onSuccess or onFailed,
 * and each of these makes one ResultListener call.
 */
package es.torsator.pidetaxi.screens.trips.listing.inprogress

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.network.manager.TripsApiManager

class InProgressTripsRepo: BaseRepo() {
    fun getInProgressTrips(page: Int, resultListener: ResultListener<ListBaseResponse<List<Trip>>>) {
        loadNetwork(TripsApiManager.getInProgressTrips(page), object : ResponseCallback<ResponseEntity<ListBaseResponse<List<Trip>>>>() {
            override fun onSuccess(data: ResponseEntity<ListBaseResponse<List<Trip>>>) {
                // A response without an entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            // Network or server failures pass their BusinessError through unchanged, so its
            // errorCode reaches the presenter.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }
}
