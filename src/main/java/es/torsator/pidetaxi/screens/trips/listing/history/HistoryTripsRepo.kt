/*
 * Loads one page of history trips through TripsApiManager and unwraps the response envelope for
 * the presenter.
 */
package es.torsator.pidetaxi.screens.trips.listing.history

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.network.manager.TripsApiManager

class HistoryTripsRepo : BaseRepo() {

    fun getHistoryTrips(page: Int,resultListener: ResultListener<ListBaseResponse<List<Trip>>>) {
        loadNetwork(TripsApiManager.getHistoryTrips(page), object : ResponseCallback<ResponseEntity<ListBaseResponse<List<Trip>>>>() {
            override fun onSuccess(data: ResponseEntity<ListBaseResponse<List<Trip>>>) {
                // A successful response without an entity is reported as an error with a default
                // BusinessError, so the caller hears onError rather than nothing.
                data.entity?.let {
                    resultListener.onSuccess(it)
                } ?: resultListener.onError(BusinessError())
            }

            // Network or server failures pass through unchanged.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
