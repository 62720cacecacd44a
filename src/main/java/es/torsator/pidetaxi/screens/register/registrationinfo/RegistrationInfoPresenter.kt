package es.torsator.pidetaxi.screens.register.registrationinfo

import es.torsator.pidetaxi.utils.extensions.isValidCharacters
import es.torsator.pidetaxi.utils.extensions.isValidMobileNumber

class RegistrationInfoPresenter : RegistrationInfoContract.Presenter {

    /**
     * Set only between attachView and detachView.
     */
    private var mView: RegistrationInfoContract.View? = null

    override fun attachView(view: RegistrationInfoContract.View) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }

    /**
     * Same rules as the profile edit: names of valid characters, a calling code and a valid mobile number.
     */
    override fun isValidInput(firstName: String, lastName: String, countryCode: String, mobileNumber: String) =
        firstName.isValidCharacters() && lastName.isValidCharacters() && countryCode.isNotEmpty() &&
                mobileNumber.isValidMobileNumber()
}
