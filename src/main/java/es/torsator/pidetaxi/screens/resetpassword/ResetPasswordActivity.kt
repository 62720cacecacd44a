/*
 * Screen where a user requests a password-reset email. The reset button stays disabled until the
 * email field holds a valid address, and a click hands the typed address to the presenter. The
 * presenter replies through the contract methods with either a confirmation or a business error.
 * An error carrying an email or SMS activation method opens a resend dialog; accepting it fills
 * mBundle, opens the activation screen and closes this one.
 */
package es.torsator.pidetaxi.screens.resetpassword

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidEmail
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity<ResetPasswordContract.View, ResetPasswordPresenter>()
    , ResetPasswordContract.View, View.OnClickListener {

    // This is assigned only when the reset button is clicked. It is read again when the bundle is
    // built, which can only happen after that request has failed.
    private lateinit var userEmail : String
    // The text watcher updates this on every edit. It starts false, so the button stays disabled
    // until a valid address is typed.
    private var isValidEmail : Boolean = false
    private var mBundle : Bundle? = null

    //region Base Activity Properties
    override var mPresenter: ResetPasswordPresenter = ResetPasswordPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE
    //endregion

    //region Life cycle hooks
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }
    //endregion

    override fun getContentLayout(): Int = R.layout.activity_reset_password

    //region Views config
    private fun initViews(){
        // The button starts disabled because the field starts empty; only the watcher below
        // re-enables it.
        disable(resetBtn)
        resetBtn.setOnClickListener(this)
        emailEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                isValidEmail = text.isValidEmail()
                isValidInput()
            }
        })
    }
    //endregion

    //region Data Handling
    private fun resetPassword(){
        mPresenter.resetPassword(userEmail)
    }
    //endregion

    //region Logic
    private fun isValidInput() {
        if(this.isValidEmail){
            enable(resetBtn)
        } else disable(resetBtn)
    }
    //endregion

    //region on Click Listener
    override fun onClick(view: View?) {
        when(view) {
            resetBtn ->{
                hideKeyboard(this)
                userEmail = emailEt.text.toString()
                resetPassword()
            }
            else -> super.onClick(view)
        }
    }
    //endregion

    //region Contract VIEW
    override fun onResetingPasswordSuccess() {
        showMessage(R.string.msg_reset_password_email_sent)
    }

    override fun onActivationError(businessError: BusinessError) {
        when {
            // The activation method in the error's extra data is compared with the
            // ActivationMethod values. A null extraData, or any other method, falls through to the
            // generic error, which is looked up by error code.
            businessError.extraData?.applicationActivationMethod != null && businessError.extraData?.applicationActivationMethod == ActivationMethod.EMAIL.value -> showDialogWithOptions(R.string.msg_account_inactive_mail, businessError)
            businessError.extraData?.applicationActivationMethod != null && businessError.extraData?.applicationActivationMethod == ActivationMethod.SMS.value -> showDialogWithOptions(R.string.msg_account_inactive_sms, businessError)
            else -> showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
        }
    }
    //endregion

    private fun showDialogWithOptions(@StringRes message: Int, businessError: BusinessError){
        showConfirmationDialog(message, R.string.cancel, R.string.resend, object : ConfirmationDialogListener{
            override fun onClick() {
                // An existing bundle is reused, or a new one is created, so startNavigating always
                // finds mBundle non-null on this path.
                if(mBundle != null) mBundle?.putString("email", userEmail)
                else this@ResetPasswordActivity.mBundle = Bundle().apply { putString("email", userEmail) }
                startNavigating(businessError)
                hideKeyboard(this@ResetPasswordActivity)
                finish()
            }
        })
    }

    // mBundle must be non-null before this call, or the !! throws. The method adds the source
    // marker and passes the activation method, which may be null, to the navigation helper.
    fun startNavigating(businessError: BusinessError){
        this.mBundle!!.putString("comingFromScreen", "resetPasswordScreen")
        this.navigateToActivationActivity(businessError.extraData?.applicationActivationMethod, this.mBundle!!)
    }
}
