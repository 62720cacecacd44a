/*
 * Runs the first registration step, which collects an email. The email can be prefilled from a
 * Google account passed in the extras, and Next is enabled only while the email is valid. Next
 * asks the presenter to verify the email with the server, and the screen then branches on the
 * answer. A free email opens RegistrationInfoActivity with request code 1012. An active existing
 * account gets a login or reset-password dialog. An inactive one goes to email or SMS activation.
 * Once request 1012 returns, this screen marks the registration cycle as ended and finishes.
 */
package es.torsator.pidetaxi.screens.register.emailactivity

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.VerifyEmailResponse
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.enums.UserStatus
import es.torsator.pidetaxi.screens.register.registrationinfo.RegistrationInfoActivity
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidEmail
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import android.content.Intent
import android.view.View
import kotlinx.android.synthetic.main.actvity_email.*

class EmailActivity : BaseActivity<EmailContract.EmailView, EmailPresenter>(), EmailContract.EmailView {
    // Set only from the launching extras. When present, it is also passed on to the next step.
    private var googleSignInAccount: GoogleSignInAccount? = null
    // Updated by the text watcher on every change. It alone decides whether Next is enabled.
    private var isValidEmail = false


    // Assigned only when Next is clicked. goToNextStep and the activation branches read it, so
    // they must run after that click or the read throws UninitializedPropertyAccessException.
    private lateinit var userEmail: String

    companion object {
        const val ARG_GOOGLE_ACCOUNT = "googleAccount"
    }

    override var toolbarType = ToolbarType.NONE
    override var mPresenter = EmailPresenter()
    override fun getContentLayout() = R.layout.actvity_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = bundle
        // Both a missing bundle and a missing key give null, so the Google prefill is optional.
        googleSignInAccount = bundle?.getParcelable(ARG_GOOGLE_ACCOUNT)
        // The watcher is installed before initViews so that the Google prefill text goes through
        // validation and can enable Next.
        initTextWatcher()
        initViews()

    }

    private fun initViews() {
        // Next starts disabled, and only the watcher or a stored temp email turns it on.
        nextBtn.disable()
        // Clicks go to onClick below, which passes any other view to the base class.
        nextBtn.setOnClickListener(this)
        goToLoginTv.setOnClickListener{ goToLogin()}
        if(googleSignInAccount != null){
            getDataFromGoogleAccount()
        }
    }

    private fun initTextWatcher() {
        emailEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                isValidEmail = text.isValidEmail()
                isValidInput()
            }
        })
    }

    private fun getDataFromGoogleAccount() {
        var email = googleSignInAccount?.email
        emailEt.setText(email)
    }

    private fun getDataFromTempUser() {
        var tempUser = LocalStorage.getTempUserForRegistration()

        // Any stored email that is not empty enables Next directly, without the format check the
        // watcher applies.
        tempUser?.email?.run {
            if (length > 0) {
                emailEt.setText(this)
                nextBtn.enable()
            }
        }
    }


    private fun isValidInput() {
        if (isValidEmail) nextBtn.enable() else nextBtn.disable()
    }

    override fun onClick(v: View?) {
        when (v) {
            nextBtn -> {
                hideKeyboard()
                // The text is captured at click time. Verification and every later step use this
                // value, not later edits.
                userEmail = emailEt.text.toString()
                mPresenter.verifyEmail(userEmail)
            }
            else -> super.onClick(v)
        }
    }

    private fun saveEmailInTempUser() {
        mPresenter.saveEmailInTempUser(userEmail)
    }

    // Builds a RegisterRequest that holds only the email. The email is sent both on its own and
    // inside the request, and 1012 is the request code that onActivityResult matches.
    override fun goToNextStep() {
        var  bundle = Bundle()
        var registerRequest = RegisterRequest()
        registerRequest.email = userEmail
        bundle.putString("email", userEmail)
        bundle.putParcelable("registerRequest", registerRequest)
        googleSignInAccount?.run { bundle.putParcelable(ARG_GOOGLE_ACCOUNT, this) }
        navigateToWithResult(RegistrationInfoActivity::class.java, bundle, 1012)
    }

    override fun onVerifyEmailSuccess(verifyEmailResponse: VerifyEmailResponse) {
        // A valid response means the email is free to register, so the flow moves on.
        verifyEmailResponse.valid.let {
            if (it) {
                goToNextStep()
            } else {
                val applicationActivationMethod =
                    verifyEmailResponse.applicationActivationMethod
                val userStatus = verifyEmailResponse.userStatus
                // Any status other than active or inactive does nothing, leaving the user on this
                // screen with no message.
                when (userStatus) {
                    UserStatus.ACTIVE.value -> {
                        // The account already exists and is active, so the dialog offers password
                        // reset (first listener) or login (second listener).
                        showConfirmationDialog(
                            R.string.msg_user_exists_you_can,
                            R.string.btn_login,
                            R.string.btn_reset_password,
                            object : ConfirmationDialogListener {
                                override fun onClick() {
                                    openResetPassword()
                                }
                            },
                            object : ConfirmationDialogListener {
                                override fun onClick() {
                                    openLogin()
                                }
                            }
                        )
                    }

                    UserStatus.IN_ACTIVE.value -> {

                        // The server's activation method decides which activation screen opens.
                        // Any other method does nothing.
                        if (applicationActivationMethod == ActivationMethod.EMAIL.value) {

                            var bundle = Bundle()
                            bundle.putString("email", userEmail)
                            openEmailActivation(bundle)
                        } else if (applicationActivationMethod == ActivationMethod.SMS.value) {
                            var bundle = Bundle()
                            bundle.putString("email", userEmail)
                            openSMSActivation(bundle)
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result code is not checked, so any return from the registration screen ends the
            // cycle. The caller is told through REGISTERATION_CYCLE_ENDED.
            1012 -> {
                setResult(Constant.REGISTERATION_CYCLE_ENDED)
                finish()
            }
        }
    }


}
