/*
 * Declares how the email screen and its presenter talk: the view asks for verification or saving,
 * and the presenter answers through view callbacks.
 */
package es.torsator.pidetaxi.screens.register.emailactivity

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.VerifyEmailResponse

class EmailContract {

    interface EmailPresenter {
        fun saveEmailInTempUser(email: String)
        fun verifyEmail(email: String)

    }

    interface EmailView : BaseView {
        fun onVerifyEmailSuccess(verifyEmailResponse: VerifyEmailResponse)
        fun goToNextStep()

    }
}
