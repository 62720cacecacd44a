package es.torsator.pidetaxi.screens.activation.email

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Shows the activation-by-email screen and resends the activation mail, switching to SMS
 * activation when the server says the method changed.
 */
class EmailActivationActivity : BaseActivity<EmailActivationContract.View, EmailActivationPresenter>(), EmailActivationContract.View {

    override var mPresenter = EmailActivationPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NORMAL
    private var mBundle: Bundle? = null
    private lateinit var email: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = bundle
        // Requires an "email" extra; opening this screen without it throws here.
        email = bundle?.getString("email")!!
        initView()
    }

    private fun initView() {
        findViewById<AppCompatButton>(R.id.resendBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.goToLoginTv).setOnClickListener(this)

        // Only these entry paths trigger an automatic resend on open; other callers must press the
        // resend button.
        if (bundle?.getString("comingFromScreen") == "smsActivation" || bundle?.getString("sendVerifyMethod") == "sendVerifyMethod" || bundle?.getString("comingFromScreen") == "resetPasswordScreen") {
            mPresenter.resendActivationEmail(email)
        }
    }

    /**
     * Respuesta a llamado de reenvio de mail de activacion
     */
    override fun onResendActivationEmailSuccess() {
        showMessage(R.string.msg_activation_email_sent)
    }


    /**
     * Respuesta de error del reenvio de mail de activacion
     */
    override fun onActivationError(businessError: BusinessError) {
        // An SMS activation method in the error data means the account was switched, so the user
        // is redirected instead of shown an error.
        if (businessError.extraData?.applicationActivationMethod != null && businessError.extraData?.applicationActivationMethod == ActivationMethod.SMS.value) {
            showDialog(businessError)
        } else {
            businessError.errorMessage?.let {
                // The message shown is the text for the error code, not the server message;
                // nothing is shown when errorCode is null.
                showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        }
    }

    /**
     * Muestra un dialog con un msj que indica que el metodo de activacion ha sido cambiado a SMS e inicia el activador de SMS
     */
    private fun showDialog(businessError: BusinessError) {
        val message = getString(R.string.msg_activation_method_changed_to_sms)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                // When no extras came in, a new bundle carrying only the email is built so the
                // next screen still receives it.
                if (mBundle != null) {
                    startNavigating(businessError)
                } else {
                    mBundle = Bundle().apply {
                        putString("email", email)
                    }
                    startNavigating(businessError)
                }
                hideKeyboard()
                // The screen closes after navigating so back does not return to email activation.
                finish()
            }
        })
    }

    /**
     * Navega a la actividad de activacion segun el metodo indicado en el error
     */
    fun startNavigating(businessError: BusinessError) {
        // Marks the origin so the next activation screen can tell it was reached from here.
        mBundle!!.putString("comingFromScreen", "emailActivation")
        navigateToActivationActivity(businessError.extraData?.applicationActivationMethod, mBundle!!)
    }

    override fun onClick(view: View?) {
        when (view) {
            findViewById<AppCompatButton>(R.id.resendBtn) -> mPresenter.resendActivationEmail(email)
            findViewById<TextView>(R.id.goToLoginTv) -> goToLogin()
            else -> super.onClick(view)
        }
    }

    /**
     * Se descarta pantalla con resultado 1012
     */
    override fun onBackPressed() {
        // Result 1012 is set before the super call so the caller receives it when this screen
        // finishes.
        setResult(Constant.REGISTERATION_CYCLE_ENDED)
        super.onBackPressed()
    }

    /**
     * Devuelve el R.layout de la actividad
     */
    override fun getContentLayout() = R.layout.activity_email_activation

}
