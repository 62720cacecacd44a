/*
 * Declares the two calls the activity makes on the presenter and the two success callbacks the
 * presenter makes back. Errors reach the view through showError, which is inherited from BaseView.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest

interface SubscriberEmailVerificationContract {
    interface Presenter {
        fun requestSubscriberEmailLink(subscriberEmail: String)
        fun verifySubscriberEmailActivationCode(subscriberEmailVerificationRequest: SubscriberEmailVerificationRequest)
    }

    interface View : BaseView {
        fun onSubscriberEmailVerificationSuccess()
        fun onSubscriberEmailRequestLinkSuccess()
    }
}
