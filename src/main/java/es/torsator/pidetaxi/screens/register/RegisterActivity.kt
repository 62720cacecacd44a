/*
 * Completes sign-up from a RegisterRequest passed in by the previous screen, adding the password
 * once the terms box is checked. The response's activation method picks the next step. Email and
 * SMS open activation screens for result, while automatic activation logs in silently with the
 * request's email and password. Both a returning activation screen and a successful silent login
 * set REGISTERATION_CYCLE_ENDED as the result. A failed silent login sends the user to the login
 * screen.
 */
package es.torsator.pidetaxi.screens.register

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import android.content.Intent

import com.google.firebase.analytics.FirebaseAnalytics

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.RegisterResponse
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.activation.email.EmailActivationActivity
import es.torsator.pidetaxi.screens.activation.sms.SMSActivationActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidPassword
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity<RegisterContract.View, RegisterPresenter>(), RegisterContract.View {
  override var mPresenter: RegisterPresenter = RegisterPresenter()
  override var toolbarType: ToolbarType = ToolbarType.NONE
  override fun getContentLayout(): Int = R.layout.activity_register

  // Comes from the bundle without a password; onClick fills it in, and later steps read its email
  // and password.
  private var registerRequest: RegisterRequest? = null
  private lateinit var userPassword: String

  // Updated on every keystroke and combined with the checkbox to gate the register button.
  private var isValidPassword = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    registerRequest = bundle?.getParcelable("registerRequest")
    initViews()
  }

  private fun initViews() {
    // The mask is cleared so only the anchors in the HTML string become links, which
    // LinkMovementMethod makes clickable.
    tvTermsPrivacy.autoLinkMask = 0
    tvTermsPrivacy.text = Html.fromHtml(getString(R.string.label_agree_terms))
    tvTermsPrivacy.movementMethod = LinkMovementMethod.getInstance()

    // Starts disabled until both the password and the agreement checks pass.
    registerBtn.disable()
    registerBtn.setOnClickListener(this)

    passwordEt.addTextChangedListener(object : CustomTextWatcher() {
      override fun onTextChanged(text: String) {
        isValidPassword = text.isValidPassword()
        isValidInput()
      }
    })

    goToLoginTv.setOnClickListener { goToLogin() }

    cbAgree.setOnCheckedChangeListener { _, _ ->
      isValidInput()
    }
  }

  // Called from both the password watcher and the checkbox listener. A valid password with the box
  // unchecked still leaves the button disabled.
  private fun isValidInput() {
    if (isValidPassword && cbAgree.isChecked) {
      registerBtn.enable()
    } else {
      registerBtn.disable()
    }
  }

  override fun register(registerRequest: RegisterRequest) {
    mPresenter.register(registerRequest)
  }

  override fun onRegisterSuccess(registerResponse: RegisterResponse) {
    val activationMethod = registerResponse.activationMethod
    // The email comes from the original request, since only the activation method is read from the
    // response.
    val email = registerRequest?.email

    val bundle = Bundle()
    bundle.putString("activationMethod", activationMethod)
    bundle.putString("email", email)

    // A value matching none of the three branches leaves the screen as it is.
    when (activationMethod) {
      ActivationMethod.EMAIL.value -> navigateToEmailActivation(bundle)
      ActivationMethod.SMS.value ->   navigateToSMSActivation(bundle)
      ActivationMethod.AUTO.value ->
        doSilentLogin()
    }
  }

  private fun doSilentLogin() {
    Toast.makeText(this, R.string.register_successfuly, Toast.LENGTH_LONG).show()
    AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.NEW_USER_LOGIN.value, "login")

    // The !! operators follow explicit null checks because a mutable property can't be smart-cast.
    // If either value is null, no login is attempted.
    val loginRequest = if (registerRequest?.email != null && registerRequest!!.password != null)
                            LoginRequest(registerRequest!!.email!!, registerRequest!!.password!!) else null
    mPresenter.run {
      loginRequest?.let {  silentLogin(it) }
    }
  }

  override fun navigateToSMSActivation(bundle: Bundle) {
    // Both activation screens share request code 1012, which onActivityResult checks.
    navigateToWithResult(SMSActivationActivity::class.java, bundle, 1012)
  }

  override fun navigateToEmailActivation(bundle: Bundle) {
    navigateToWithResult(EmailActivationActivity::class.java, bundle, 1012)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Any result code from an activation screen ends the cycle; only the request code is checked.
    if (requestCode == 1012) {
      setResult(Constant.REGISTERATION_CYCLE_ENDED)
      finish()
    }
  }

  override fun onClick(v: View?) {
    if (v === registerBtn) {
      hideKeyboard()
      // The password is read at click time and copied into the request before sending.
      userPassword = passwordEt.text.toString()
      registerRequest?.password = userPassword

      registerRequest?.let {
        register(it)
      }
    } else {
      // Clicks from any other view fall back to BaseActivity's handling.
      super.onClick(v)
    }
  }

  override fun onLoginSuccess(loginResponse: LoginResponse) {
    // Signed in: the registration steps before this one close too.
    setResult(Constant.REGISTERATION_CYCLE_ENDED)
    navigateTo(MainActivity::class.java, true)
  }

  override fun onLoginFailure() {
    // On failed login the user is sent to the login screen to sign in with the new account.
    goToLogin()
    AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.LOG_IN_FAILED.value, FirebaseAnalyticsEventKey.EVENT_LOGIN_FAILURE.key)
  }


}
