package es.torsator.pidetaxi.screens.register.registrationinfo

import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView

/**
 * Contract of the sign-up step that collects the user's name and mobile number.
 */
interface RegistrationInfoContract {

    interface View : BaseView

    interface Presenter : BasePresenter<View> {
        /**
         * Only judges the four form values; true enables the Continue button.
         */
        fun isValidInput(firstName: String, lastName: String, countryCode: String, mobileNumber: String): Boolean
    }
}
