/*
 * Empty view and presenter interfaces that pair this screen's activity with its presenter.
 */
package es.torsator.pidetaxi.screens.securepayment

import es.torsator.pidetaxi.base.BaseView

interface SecurePaymentContract {

    interface View: BaseView {
    }

    interface Presenter {
    }
}
