/*
 * Lists the callbacks the email presenter makes into the activity, and the link request the
 * activity makes into the presenter. checkSubscriberUserEmails is not part of Presenter, so the
 * activity calls it on the concrete class.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError

interface SubscriberEmailContract {
    interface View : BaseView {
        fun onEmailExists()
        fun onEmailDoesntExist()
        fun onSubscriberEmailRequestLinkSuccess()
        fun onAccountAlreadyLinked(businessError : BusinessError)
    }

    interface Presenter {
        fun requestSubscriberEmailLink(subscriberEmail: String)
    }
}
