/*
 * Wraps the rating API call. loadNetwork runs the request built by TripsApiManager, and the
 * ResponseCallback passes the outcome to the presenter's ResultListener. onFailed is mapped to
 * onError.
 */
package es.torsator.pidetaxi.screens.rating

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RateRequest
import es.torsator.pidetaxi.network.manager.TripsApiManager

class RatingRepo : BaseRepo() {

    fun rateTrip(tripId: String, rateRequest: RateRequest, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(TripsApiManager.rateTrip(tripId, rateRequest), object : ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
