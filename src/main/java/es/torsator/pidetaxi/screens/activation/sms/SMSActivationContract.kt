/*
 * Pairs the SMS activation screen with its presenter: the View receives the outcomes of the
 * Presenter's two requests, both of which are keyed by the user's email.
 */
package es.torsator.pidetaxi.screens.activation.sms

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError

interface SMSActivationContract {

    interface Presenter {

        fun activate(code: String, email: String)

        fun resendActivationCode(email: String)
    }

    interface View : BaseView {

        fun onResendActivationCodeSuccess()

        fun onActivationSuccess()

        fun onActivationError(businessError: BusinessError)
    }
}
