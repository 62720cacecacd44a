/*
 * Pairs the add-card screen's view, which receives the stored card, with a presenter that takes
 * the raw card fields and the gateway credentials.
 */
package es.torsator.pidetaxi.screens.payments.creditcard.add

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.CreditCardInfo

interface AddCreditCardContract {
    interface View: BaseView {
        fun onAddPaymentSuccess(data: CreditCardInfo)
    }

    interface Presenter {
    fun connectWithPTPV(userName: String, ccNumber: String, cvv: String, expiryDate: String, merchantCode: String, terminal: String, password: String)
    }
}
