package es.torsator.pidetaxi.screens.resetpassword

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError

/**
 * Definition for the RESET PASSWORD SCREEN
 */
interface ResetPasswordContract {

    /**
     * Contract for the View (activity or fragment)
     */
    interface View : BaseView {

        /**
         * When the reset was success and appear a MSG to the user
         */
        fun onResetingPasswordSuccess()

        /**
         * When the reset request failed
         */
        fun onActivationError(businessError : BusinessError)
    }

    /**
     * Contract for the Presenter
     */
    interface Presenter {

        /**
         * Method that peforms the request to reset password
         */
        fun resetPassword(email: String)

    }
}
