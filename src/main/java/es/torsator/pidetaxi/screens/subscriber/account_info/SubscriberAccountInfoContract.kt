/*
 * Splits the activation screen into a view and a presenter. The view, besides BaseView, only
 * receives the activated account. The presenter parses the bundle, builds the request and starts
 * the activation.
 */
package es.torsator.pidetaxi.screens.subscriber.account_info

import android.os.Bundle
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.SubscriberDataAccount

interface SubscriberAccountInfoContract {

    interface View : BaseView {
        fun onActivateSubscriberAccountSuccess(subscriberInfo: SubscriberDataAccount)
    }

    interface Presenter {
        fun activateSubscriberAccount(activateSubscriberAccountRequest: ActivateSubscriberAccountRequest)
        fun getSubscriberAccountFromBundle(bundle: Bundle?): SubscriberDataAccount?
        fun createSubscriberAccountRequestModel(subscriberAccount: SubscriberDataAccount?, passwordActivation: String?): ActivateSubscriberAccountRequest?
    }
}
