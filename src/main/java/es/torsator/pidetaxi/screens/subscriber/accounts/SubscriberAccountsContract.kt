/*
 * Declares empty view and presenter interfaces for the subscriber accounts screen.
 */
package es.torsator.pidetaxi.screens.subscriber.accounts

import es.torsator.pidetaxi.base.BaseView

interface SubscriberAccountsContract {
    interface View : BaseView {}

    interface Presenter {}
}
