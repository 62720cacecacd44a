/*
 * Declares the email-activation contract: one presenter request to resend the email, and two view
 * callbacks reporting its success or failure.
 */
package es.torsator.pidetaxi.screens.activation.email

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError

interface EmailActivationContract {

    interface View : BaseView {
        fun onResendActivationEmailSuccess()
        fun onActivationError(businessError: BusinessError)
    }

    interface Presenter {
        fun resendActivationEmail(email: String)
    }

}
