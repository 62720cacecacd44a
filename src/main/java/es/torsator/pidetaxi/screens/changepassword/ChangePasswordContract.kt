/*
 * Pairs the change-password view with its presenter. The view receives either success or a
 * BusinessError for a rejected password. The presenter takes the request to send.
 */
package es.torsator.pidetaxi.screens.changepassword

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.ChangePasswordRequest

interface ChangePasswordContract {
    interface View : BaseView {
        fun onPasswordChangedSuccessfully()
        fun showInvalidPassword(businessError: BusinessError)
    }

    interface Presenter {
        fun setNewPassword(changePasswordRequest: ChangePasswordRequest)
    }
}
