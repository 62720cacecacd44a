/*
 * Serves the unpaid trips from local storage synchronously, calling onSuccess before returning;
 * the error callback is never used here.
 */
package es.torsator.pidetaxi.screens.payments.unpaid_trips_listing

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.storage.LocalStorage

class UnpaidTripsListRepo: BaseRepo() {

    fun getUnpaidTripsList(resultListener: ResultListener<List<TrackingInfo>>) {
        resultListener.onSuccess(LocalStorage.getUnPaidTripsList())
    }

}
