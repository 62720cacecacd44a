/*
 * Defines the edit-profile contract. The view builds the form, starts saves and receives
 * onUpdateSuccess. The presenter validates the form strings and sends the update as an
 * UpdateProfileRequest.
 */
package es.torsator.pidetaxi.screens.profile.editprofile

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.UpdateProfileRequest

interface EditProfileContract {

    interface View : BaseView {
        fun initViews()
        fun onUpdateSuccess()
        fun save(fname: String, lname: String, language: String, countryCode: String, mobileNumber: String)

    }

    interface Presenter {
        fun validate(fname: String?, lname: String?, language: String?, mobileNumber: String?): Boolean
        fun update(updateProfileRequest: UpdateProfileRequest)
    }

}
