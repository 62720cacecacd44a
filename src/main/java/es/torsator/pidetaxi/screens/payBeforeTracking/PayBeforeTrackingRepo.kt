/*
 * Sends pay and voucher requests for a trip through TripsApiManager and loadNetwork, and reduces
 * each response to one ResultListener outcome. The response wrapper is unwrapped here, so callers
 * see only the inner entity or a BusinessError.
 */
package es.torsator.pidetaxi.screens.payBeforeTracking

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.TripsApiManager

class PayBeforeTrackingRepo : BaseRepo() {

    fun pay(
        tripId: String,
        payTripRequest: PayTripInvoiceRequest,
        resultListener: ResultListener<PayResponse>
    ) {
        loadNetwork(
            TripsApiManager.payTrip(tripId, payTripRequest),
            object : ResponseCallback<ResponseEntity<PayResponse>>() {
                override fun onSuccess(data: ResponseEntity<PayResponse>) {
                    // The let returns Unit, which is never null, so the elvis branch runs only
                    // when entity is null; a successful call without a body is then reported as a
                    // default BusinessError, and onSuccess never receives null.
                    data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
                }

                // Failures pass the incoming BusinessError through unchanged.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }

            })
    }

    fun applyVoucher(
        tripId: String,
        applyVoucherRequest: ApplyVoucherRequest,
        resultListener: ResultListener<ApplyVoucherResponse>
    ) {
        loadNetwork(
            TripsApiManager.applyVoucher(tripId, applyVoucherRequest),
            object : ResponseCallback<ResponseEntity<ApplyVoucherResponse>>() {
                override fun onSuccess(data: ResponseEntity<ApplyVoucherResponse>) {
                    // Same unwrapping as pay: a null entity becomes a default BusinessError.
                    data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }

}
