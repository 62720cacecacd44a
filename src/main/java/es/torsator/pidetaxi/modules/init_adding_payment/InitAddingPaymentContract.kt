/*
 * Declares the presenter calls that start adding a payment method and the view callbacks that
 * receive their results.
 */
package es.torsator.pidetaxi.modules.init_adding_payment

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.InitAddPayPalResponse

interface InitAddingPaymentContract {
    interface Presenter {
        fun initAddPayment(paymentMethod: String)
        fun initAddPayPalPayment(paymentMethod: String)
    }

    interface View : BaseView {
        /**
         * Both callbacks have empty default bodies, so a view overrides only the overload for the
         * flow it starts.
         */
        fun onInitAddPaymentSuccess() {}
        fun onInitAddPaymentSuccess(initAddPayPalResponse: InitAddPayPalResponse) {}
    }
}
