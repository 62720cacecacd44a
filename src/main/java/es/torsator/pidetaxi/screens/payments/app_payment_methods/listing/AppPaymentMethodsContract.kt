/*
 * Declares the view callback that receives payment-method names and the presenter operations that
 * load and filter them.
 */
package es.torsator.pidetaxi.screens.payments.app_payment_methods.listing

import es.torsator.pidetaxi.base.BaseView

interface AppPaymentMethodsContract {

    interface View : BaseView {
        fun onGettingAppPaymentMethodsSuccess(appPaymentMethods: List<String>)
    }

    interface Presenter {
        fun getAppSettings()
        fun filterPaymentMethods(paymentMethods: List<String>): List<String>
    }

}
