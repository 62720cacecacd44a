/*
 * Pairs the subscriber details view with its presenter, and neither adds members.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.details

import es.torsator.pidetaxi.base.BaseView

interface SubscriberDetailsContract {


    interface View: BaseView {
    }

    interface Presenter {
    }
}
