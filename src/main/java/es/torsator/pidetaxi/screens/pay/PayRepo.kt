/*
 * Wraps the trip payment and voucher endpoints of TripsApiManager. Each method hands the API
 * request to BaseRepo.loadNetwork together with a callback that unwraps the ResponseEntity and
 * forwards the result to a ResultListener. Both methods share the same shape, so each callback
 * invocation leads to exactly one of onSuccess or onError on the listener.
 */
package es.torsator.pidetaxi.screens.pay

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

class PayRepo: BaseRepo() {

    fun pay(tripId: String,payTripRequest: PayTripInvoiceRequest, resultListener: ResultListener<PayResponse>) {
        loadNetwork(
            TripsApiManager.payTrip(tripId, payTripRequest),
            object : ResponseCallback<ResponseEntity<PayResponse>>() {
                override fun onSuccess(data: ResponseEntity<PayResponse>) {
                    // A success response with a null entity reaches onError, so the presenter
                    // still hides its loading indicator.
                    data.entity?. let {
                        resultListener.onSuccess(it)

                    } ?: resultListener.onError(BusinessError())
                }

                // Network or server errors pass through unchanged and keep their errorCode, so
                // PayPresenter can match TRIP_ALREADY_PAID.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            }
        )
    }

    /**
     * Follows the same flow as pay, aimed at the voucher endpoint for the given trip.
     */
    fun applyVoucher(tripId: String,applyVoucherRequest: ApplyVoucherRequest, resultListener: ResultListener<ApplyVoucherResponse>){
        loadNetwork(
            TripsApiManager.applyVoucher(tripId, applyVoucherRequest),
            object: ResponseCallback<ResponseEntity<ApplyVoucherResponse>>(){
                override fun onSuccess(data: ResponseEntity<ApplyVoucherResponse>) {
                    // Same as pay: a null entity reaches onError.
                    data.entity?. let {
                        resultListener.onSuccess(it)
                    } ?: resultListener.onError(BusinessError())
                }

                // Errors pass through unchanged, and PayPresenter turns them into a message.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }

            }
        )
    }
}
