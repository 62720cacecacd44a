/*
 * Screen that lets a user change their password: it checks the two trimmed fields locally, hands a
 * request to the presenter and reacts to its callbacks. The button is disabled while a request is
 * out. Only showInvalidPassword enables it again, while success shows a dialog whose action closes
 * the screen.
 */
package es.torsator.pidetaxi.screens.change_password

import android.os.Bundle
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.ChangePasswordRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidPassword
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity<ChangePasswordContract.View, ChangePasswordPresenter>(), ChangePasswordContract.View {

    override var mPresenter: ChangePasswordPresenter = ChangePasswordPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout() = R.layout.activity_change_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        changePasswordBtn.setOnClickListener {
            if (isValidInput()) {
                // Disabling the button before the call keeps repeated taps from sending duplicate
                // requests.
                disable(changePasswordBtn)

                val oldPassword = "${oldPasswordEt.text.trim()}"
                val newPassword = "${newPasswordEt.text.trim()}"

                // The new password fills both the second and the third arguments.
                val request = ChangePasswordRequest(oldPassword, newPassword, newPassword)
                mPresenter.setNewPassword(request)
            }
        }
    }

    private fun isValidInput(): Boolean {

        val oldPassword = "${oldPasswordEt.text.trim()}"
        val newPassword = "${newPasswordEt.text.trim()}"

        // Branches are checked in order, so only the first failure is shown. For example, old
        // "abc" and new " abc" trim to equal strings, so they report the same-as-old error before
        // the new password's format is checked.
        when {
            oldPassword.isEmpty() -> showMessage(R.string.error_invalid_password)
            newPassword == oldPassword -> showMessage(R.string.error_new_password_not_same_as_old_password)
            newPassword.isEmpty() || !newPassword.isValidPassword() -> showMessage(R.string.error_invalid_new_password)
            else -> return true
        }

        return false
    }

    override fun onPasswordChangedSuccessfully() {

        val message = getString(R.string.msg_password_change_successfully)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                hideKeyboard()
                finish()
            }
        })
    }

    override fun showInvalidPassword(businessError: BusinessError) {

        enable(changePasswordBtn)

        // Only these two codes show a message; any other error just re-enables the button.
        when (businessError.errorCode) {
            4108 -> showMessage(R.string.error_invalid_new_password)
            4103 -> showMessage(R.string.error_invalid_old_password)
        }
    }
}
