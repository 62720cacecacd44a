/*
 * Declares the MVP contract for loading a user's unactivated subscriber accounts by email and
 * returning the list to the view.
 */
package es.torsator.pidetaxi.screens.subscriber.activate

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.SubscriberDataAccount

interface ActivateSubscriberAccountContract {
    interface View: BaseView {
        fun onGettingUnactivatedSubscriberAccountsSuccessful(data: List<SubscriberDataAccount>)
    }
    interface Presenter{
        fun getUnActivatedAccounts(email: String)
    }
}
