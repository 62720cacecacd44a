/*
 * Wraps the trip API calls that cancel a trip and read its cancellation policy, forwarding results
 * from ResponseCallback to the presenter's ResultListener. cancelTrip passes the BaseResponse
 * through unchanged. getCancelationPolicy unwraps the ResponseEntity envelope and treats a missing
 * entity as a failure.
 */
package es.torsator.pidetaxi.modules.canceltrip

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CancelationPolicyResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.TripsApiManager

class CancelTripRepo : BaseRepo()  {

    fun cancelTrip(tripId: String, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(TripsApiManager.cancelTrip(tripId), object : ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    fun getCancelationPolicy(tripId: String, resultListener: ResultListener<CancelationPolicyResponse>) {
        loadNetwork(TripsApiManager.getCancelationPolicy(tripId), object : ResponseCallback<ResponseEntity<CancelationPolicyResponse>>() {
            override fun onSuccess(data: ResponseEntity<CancelationPolicyResponse>) {
                // When entity is null, onError is called.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            // Transport or server failures reach the presenter with the BusinessError from
            // loadNetwork unchanged, so the presenter can map their error code.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
