/*
 * Lets the user change their password. On a button tap, the trimmed old and new passwords are
 * checked locally. If they pass, the button is disabled and a ChangePasswordRequest goes to the
 * presenter. The presenter answers through one of two callbacks. onPasswordChangedSuccessfully
 * shows a dialog whose tap hides the keyboard and closes the screen. showInvalidPassword enables
 * the button again and maps the server error code to a message. After a success the button stays
 * disabled until the screen finishes.
 */
package es.torsator.pidetaxi.screens.changepassword

import android.os.Bundle
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.ChangePasswordRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.ErrorCode
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidPassword
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity<ChangePasswordContract.View, ChangePasswordPresenter>(),
    ChangePasswordContract.View {

    override var mPresenter: ChangePasswordPresenter = ChangePasswordPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout(): Int = R.layout.activity_change_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        changePasswordBtn.setOnClickListener {
            if (isValidInput()) {
                // Disabling here stops repeated taps from sending duplicate requests; only
                // showInvalidPassword enables the button again.
                changePasswordBtn.disable()

                val oldPassword: String = oldPasswordEt.text.trim().toString()
                val newPassword: String = newPasswordEt.text.trim().toString()
                // The new password also fills the confirmation field
                val changePasswordRequest = ChangePasswordRequest(
                    oldPassword,
                    newPassword,
                    newPassword
                )

                mPresenter.setNewPassword(changePasswordRequest)
            }
        }
    }

    // The checks run in order and the first failure shows its message and returns false. For
    // example, old "abc" and new "abc1" pass the first two checks and then depend on
    // isValidPassword.
    private fun isValidInput(): Boolean {
        val oldPassword: String = oldPasswordEt.text.trim().toString()
        val newPassword: String = newPasswordEt.text.trim().toString()

        return when {
            oldPassword.isEmpty() -> {
                showMessage(R.string.error_invalid_password)
                false
            }
            // Both values are already trimmed, so old "abc" and new " abc " count as the same
            // password and are rejected here.
            newPassword == oldPassword -> {
                showMessage(R.string.error_new_password_not_same_as_old_password)
                false
            }
            newPassword.isEmpty() || !newPassword.isValidPassword() -> {
                showMessage(R.string.error_invalid_new_password)
                false
            }
            else -> true
        }
    }

    override fun onPasswordChangedSuccessfully() {
        val message = getString(R.string.msg_password_change_successfully)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                // The keyboard is hidden before finish so it does not stay open once this screen
                // closes.
                hideKeyboard(this@ChangePasswordActivity)
                finish()
            }
        })
    }

    override fun showInvalidPassword(businessError: BusinessError) {
        // The button is enabled again before the code is checked. An error code matching neither
        // branch leaves the button usable but shows no message.
        changePasswordBtn.enable()
        // Server error codes: 4108 rejects the new password, 4103 the old one
        when (businessError.errorCode) {
            ErrorCode.USER_INVALID_PASSWORD -> {
                showMessage(R.string.error_invalid_new_password)
            }
            ErrorCode.USER_INVALID_CREDENTIALS -> {
                showMessage(R.string.error_invalid_old_password)
            }
        }
    }
}
