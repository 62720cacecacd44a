/*
 * Lets a user activate their account with an SMS code, using the email read from the incoming
 * bundle and passing code checks and resends to SMSActivationPresenter, which reports back through
 * the View methods below. Arriving from certain flows triggers an immediate resend, and the OTP
 * view's completion starts a check. Success clears the task and opens login. An error naming the
 * email method offers a dialog that moves to that method's activation screen.
 */
package es.torsator.pidetaxi.screens.activation.sms

import android.os.Bundle
import android.view.View

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.activity_smsactivation.*

class SMSActivationActivity :
    BaseActivity<SMSActivationContract.View, SMSActivationPresenter>(),
    SMSActivationContract.View {

    override var mPresenter: SMSActivationPresenter = SMSActivationPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    private lateinit var email: String
    private var mBundle : Bundle? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_smsactivation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()

        mBundle = bundle

        // The !! makes a missing bundle or email key throw here, so every later use of email can
        // rely on it being set.
        email = mBundle?.getString("email")!!

        // A code is requested right away when arriving from these flows
        if (bundle?.getString("comingFromScreen") == "emailActivation" ||
            bundle?.getString("sendVerifyMethod") == "sendVerifyMethod" ||
                bundle?.getString("comingFromScreen") == "resetPasswordScreen") {
            mPresenter.resendActivationCode(email)
        }
        otpView.setOtpCompletionListener { code -> activate(code) }
    }

    private fun initView() {
        resendBtn.setOnClickListener(this)
        goToLoginTv.setOnClickListener(this)
    }

    // region Listeners

    private fun activate(code: String) {
            mPresenter.activate(code, email)
    }

    // endregion

    // region View delegate

    override fun onActivationSuccess() {
        navigateTo(LoginActivity::class.java)
        // finishAffinity also closes the screens beneath this one in the task, so back from login
        // cannot return into the activation flow.
        finishAffinity()

    }

    override fun onResendActivationCodeSuccess() {
        showMessage(R.string.msg_activation_sms_sent)
    }

    override fun onActivationError(businessError: BusinessError) {
        // Extra data naming the email method means the account must now be activated by email, so
        // a dialog is offered; any other error, including one from a resend, shows the message
        // mapped from errorCode, or null when there is none.
        if (businessError.extraData?.applicationActivationMethod != null && businessError.extraData?.applicationActivationMethod == ActivationMethod.EMAIL.value) {
            showDialog(businessError)
        } else {
            showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
        }
    }

    private fun showDialog(businessError: BusinessError) {
        showDialogWithAction(
            getString(R.string.msg_activation_method_changed_to_email),
            object : ConfirmationDialogListener {
                override fun onClick() {

                    if (mBundle != null) {
                        startNavigating(businessError)
                    } else {
                        // Without a stored bundle, a new one carrying only the email is built so
                        // startNavigating has one to extend.
                        mBundle = Bundle().also { newBundle ->
                            newBundle.putString("email", email)
                        }
                        startNavigating(businessError)
                    }
                    this@SMSActivationActivity.hideKeyboard()
                    finish()
                }
            })
    }

    fun startNavigating(businessError: BusinessError) {
        // Tags the bundle so the next activation screen sees SMS as its origin; this relies on
        // mBundle having been set first, as showDialog ensures.
        mBundle!!.putString("comingFromScreen", "smsActivation")
        val toActivation = businessError.extraData?.applicationActivationMethod
        navigateToActivationActivity(toActivation, mBundle!!)
    }

    // endregion

    override fun onClick(view: View?) {
        when (view) {
            resendBtn -> mPresenter.resendActivationCode(email)

            goToLoginTv -> goToLogin()

            else -> super.onClick(view)
        }
    }

    override fun onBackPressed() {
        // The result is set before super so it is in place when the activity finishes.
        setResult(Constant.REGISTERATION_CYCLE_ENDED)
        super.onBackPressed()
    }
}
