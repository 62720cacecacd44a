/*
 * Declares the pay-before-tracking screen's two sides: the presenter starts a payment or a voucher
 * request for a trip id, and the view receives loading plus success or failure callbacks for each.
 */
package es.torsator.pidetaxi.screens.payBeforeTracking

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest

interface PayBeforeTrackingContract {
    interface View : BaseView {
        fun onPaySuccess(payResponse: PayResponse)

        fun onPayFailure(businessError: BusinessError)

        fun onApplyVoucherSuccess(applyVoucherResponse: ApplyVoucherResponse)

        /**
         * Takes no argument, so the view learns only that the voucher failed; the presenter shows
         * the message through a separate showError call.
         */
        fun onApplyVoucherFailed()
    }

    interface Presenter {
        fun pay(tripId: String, payTripRequest: PayTripInvoiceRequest)

        fun applyVoucher(tripId: String, applyVoucherRequest: ApplyVoucherRequest)
    }
}
