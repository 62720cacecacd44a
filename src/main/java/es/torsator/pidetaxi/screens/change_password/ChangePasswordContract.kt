/*
 * Pairs the change-password screen's callbacks with the one presenter action that triggers them:
 * setNewPassword ends in either onPasswordChangedSuccessfully or showInvalidPassword.
 */
package es.torsator.pidetaxi.screens.change_password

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
