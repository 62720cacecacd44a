/*
 * Defines the payment screen's contract: the presenter starts payment or voucher requests for a
 * trip id, and the view receives success or failure callbacks for each.
 */
package es.torsator.pidetaxi.screens.pay

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest

interface PayContract {
    interface View: BaseView{
        fun onApplyVoucherSuccess(applyVoucherResponse: ApplyVoucherResponse)
        /**
         * Takes no error; PayPresenter follows it with showError to supply the message.
         */
        fun onApplyVoucherFailed()
        fun onPaySuccess(payResponse: PayResponse)
        fun onPayFailure(businessError: BusinessError)
    }

    interface Presenter{
        fun pay(tripId: String, payTripRequest: PayTripInvoiceRequest)
        fun applyVoucher(tripId: String, applyVoucherRequest: ApplyVoucherRequest)
    }
}
