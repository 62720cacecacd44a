/*
 * Empty view and presenter contracts for the PayPal-adding screen.
 */
package es.torsator.pidetaxi.screens.payments.paypal.add

import es.torsator.pidetaxi.base.BaseView

interface AddPayPalContract {

    interface View : BaseView {

    }

    interface Presenter {

    }

}
