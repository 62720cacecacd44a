/*
 * Defines the calls between the user payments listing screen and its presenter. The view asks the
 * presenter to load, delete or filter payment methods. The presenter answers through the view
 * callbacks below, with a separate success or failure callback for each kind of request.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.payments.utils.PaymentMethodModel

interface UserPaymentsContract {

    interface Presenter{
        fun getUserPayments(page: Int)
        fun deleteSubscriberAccount(subscriberId: String)
        fun deletePayment(paymentMethod: PaymentMethodModel)
        fun getPayPalAccounts(): List<PayPalInfo>
        /**
         * In the presenter this returns null when no user is stored, while getPayPalAccounts falls
         * back to an empty list.
         */
        fun getSubscriberAccounts(): List<SubscriberDataAccount>?
        fun getAppSettings()
        fun filterPaymentMethods(paymentMethods: List<String>): List<String>
    }

    interface View: BaseView{
        fun showUserCreditCards(userCreditCards: ListBaseResponse<List<CreditCardInfo>>)
        fun onGettingUserPaymentsFailed()
        /**
         * Used after both kinds of deletion succeed, for a card payment and for a subscriber
         * account.
         */
        fun onDeletePaymentSuccess()
        fun showRemovePaymentError(paymentMethod: PaymentMethodModel)
        fun showRemoveSubscriberError()
        fun onGettingAppPaymentMethodsSuccess(appPaymentMethods: List<String>)

    }

}
