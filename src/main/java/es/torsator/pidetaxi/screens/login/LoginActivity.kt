/*
 * Drives the login screen: it checks the email and password fields as the user types, enables the
 * login button only when both pass, and hands the credentials to the presenter, which reports back
 * through the LoginContract.View callbacks. On creation it asks for phone and storage permissions,
 * starts wearable setup if no device is connected, and requests app settings, which are stored
 * when the presenter returns them. Facebook and Google sign-in launch external flows whose results
 * come back through onActivityResult. The Facebook result only fills the email field, while a
 * Google account opens registration. The last login request is kept so the presenter can trigger a
 * retry.
 */
package es.torsator.pidetaxi.screens.login

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.huaweismartwatch.HuaweiSmartwatchCommunications
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.register.emailactivity.EmailActivity
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.PermissionsUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidEmail
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<LoginContract.View, LoginPresenter>(),
    LoginContract.View {

    // Built in initGooglePlusLogin during initViews, which must run before signInUsingGooglePlus
    // reads it.
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    // Set only after a successful Google sign-in, then passed on to registration.
    private var googleSignInAccount: GoogleSignInAccount? = null
    // These validity flags are updated by the two text watchers, and isValidInput combines them to
    // toggle the login button.
    private var isValidEmail: Boolean = false
    private var isValidPassword: Boolean = false
    override var mPresenter: LoginPresenter = LoginPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE
    // Receives the Facebook login results that onActivityResult forwards.
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    // Recorded by login so onLoginTryAgain can resend the same credentials; it is null until the
    // first attempt.
    private var lastLoginRequest: LoginRequest? = null

    override fun getContentLayout(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        requestPhonePermission()

        if (!PermissionsUtils.checkIfHaveExternalStoragePermission(this)) {
            PermissionsUtils.requestForExternalStoragePermission(this)
        }

        Log.d(
            "WearEngine",
            "> HasWearableDeviceConnected -> ${HuaweiSmartwatchCommunications.hasWearableDeviceConnected}"
        )

        // Wearable setup runs only when no device is reported as connected.
        if(!HuaweiSmartwatchCommunications.hasWearableDeviceConnected) {
            HuaweiSmartwatchCommunications.setUpWearableDevice()
        }

        initViews()
        // The settings come back through onGettingAppSettingsSuccess.
        mPresenter.getAppSettings()
    }

    override fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse) {
        LocalStorage.saveAppSettings(appSettingsResponse)
    }

    private fun initViews() {
        loginBtn.setOnClickListener(this)
        forgotPasswordTv.setOnClickListener(this)
        signUpForAccountTv.setOnClickListener(this)
        ivFacebook.setOnClickListener(this)
        // The Google button is hidden from the start, although its click listener and sign-in
        // client are still set up.
        ivGooglePlus.gone()
        ivGooglePlus.setOnClickListener(this)
        // Starts disabled because both fields begin empty; the watchers enable it once both pass.
        loginBtn.disable()
        initGooglePlusLogin()
        emailEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                // The error is cleared before the check, so it stays only while the current text
                // fails isValidEmail.
                emailTil.error = null
                isValidEmail = text.isValidEmail()
                if (!isValidEmail) {
                    emailTil.error = getString(R.string.error_invalid_email)
                }
                isValidInput()

            }
        })
        passwordEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                // Any non-empty password counts as valid; no length or format rule is applied
                // here.
                isValidPassword = text.isNotEmpty()
                isValidInput()
            }
        })
    }

    // Runs after every change to either field; for example, a valid email with an empty password
    // keeps the button disabled.
    private fun isValidInput() {
        if (isValidEmail && isValidPassword) loginBtn.enable() else loginBtn.disable()

    }

    // Both the button path and the retry path go through here, so the request is recorded before
    // the presenter receives it.
    fun login(loginRequest: LoginRequest) {
        lastLoginRequest = loginRequest
        mPresenter.login(loginRequest)
    }

    override fun onLoginTryAgain() {
        // Resends the stored request, which depends on login having run at least once.
        login(lastLoginRequest!!)
    }

    override fun onLoginSuccess(loginResponse: LoginResponse) {
        navigateTo(MainActivity::class.java, true)

    }

    // Only records the failure as an analytics event; nothing on screen changes here.
    override fun onLoginFailure() {
        AnalyticsUtils.addEventToAnalytics(
            FirebaseAnalytics.getInstance(this),
            FirebaseAnalyticsMethodValue.LOG_IN_FAILED.value,
            FirebaseAnalyticsEventKey.EVENT_LOGIN_FAILURE.key
        )
    }


    // Picks the activation screen from the reported method. SMS opens SMS activation, while email,
    // null or any unknown value falls back to email activation.
    override fun onAccountNotActivated(email: String, applicationActivationMethod: String?) {
        val data = Bundle()
        data.putString("email", email)
        data.putString("sendVerifyMethod", "sendVerifyMethod")
        when (applicationActivationMethod) {
            ActivationMethod.SMS.value -> {
                openSMSActivation(data)
            }
            ActivationMethod.EMAIL.value -> {
                openEmailActivation(data)
            }
            else -> {
                openEmailActivation(data)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded so the Facebook SDK can invoke its login callback; the Google
        // check below filters on its own request code.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // 6 is the request code used when launching the Google sign-in intent
        if (requestCode == Constant.RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            signUpForAccountTv -> {
                navigateTo(EmailActivity::class.java)

            }

            loginBtn -> {
                // Hides the keyboard, reads both fields and starts the login, then logs the click
                // as an analytics event.
                hideKeyboard()
                val email = emailEt.text.toString()
                val password = passwordEt.text.toString()
                login(LoginRequest(email, password))
                AnalyticsUtils.addEventToAnalytics(
                    FirebaseAnalytics.getInstance(this),
                    FirebaseAnalyticsMethodValue.LOG_IN_CLICKED.value,
                    "login"
                )
            }

            forgotPasswordTv -> {
                openResetPassword()
            }

            ivFacebook -> {
                facebookLoginCallback()
            }

            ivGooglePlus -> {
                signInUsingGooglePlus()
            }

            else -> {
                super.onClick(view)
            }
        }
    }

    // Adds the Google account when one is present so EmailActivity can register from it; without
    // an account the bundle stays empty.
    private fun openRegistrationWithGoogleAccount() {
        val bundle = Bundle()
        googleSignInAccount?.let { bundle.putParcelable("googleAccount", it) }
        navigateTo(EmailActivity::class.java, bundle)
    }

    private fun requestPhonePermission() {
        PermissionsUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1)
    }

    // Launches the Facebook login asking for email and public profile permissions, then registers
    // the callback that handles the outcome.
    private fun facebookLoginCallback() {
        LoginManager.getInstance()
            .logInWithReadPermissions(
                this,
                Arrays.asList(
                    "email",
                    "public_profile"
                )
            )
        // Results reach this callback through callbackManager, which onActivityResult feeds.
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val accessToken = loginResult.accessToken
                    // On success, a Graph request for the user's own profile runs asynchronously.
                    // Its callback only copies the email into the email field, so the user still
                    // has to enter a password and press login.
                    val graphRequest = GraphRequest.newMeRequest(
                        accessToken
                    ) { obj, response ->
                        Log.v("LoginActivity", response.toString())
                        emailEt.setText(obj.getString("email"))
                    }
                    val parameters = Bundle()
                    // Limits the returned profile to the name and email fields.
                    parameters.putString("fields", "name,email")
                    graphRequest.parameters = parameters
                    graphRequest.executeAsync()
                }

                override fun onCancel() {

                }

                override fun onError(exception: FacebookException) {
                    exception.printStackTrace()
                    Log.e("ERROR_FB", Unit.toString())
                }
            })
    }

    private fun initGooglePlusLogin() {
        // Adds the email scope to the default sign-in, so the account passed to registration
        // carries an address.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun signInUsingGooglePlus() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(
            signInIntent,
            Constant.RC_SIGN_IN
        )
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Throws ApiException when sign-in did not succeed; that case is only logged, and the
            // user stays on this screen.
            val account = completedTask.getResult(ApiException::class.java)
            googleSignInAccount = account
            openRegistrationWithGoogleAccount()
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("Sign-in", "signInResult:failed code=" + e.statusCode)

        }

    }

    override fun onVersionError(error: Int?) {
        // Turns a string resource id into text and delegates to the String overload; a null id
        // passes null on.
        onVersionError(error?.let { getString(it) })
    }

    override fun onVersionError(error: String?) {

        // The dialog's action sends the user to the app's store listing and then closes this
        // screen.
        showDialogWithAction(error.toString(), object : ConfirmationDialogListener {

            override fun onClick() {
                val appPackageName = getPackageName()
                // Tries the market: scheme first and falls back to the web store address when no
                // activity can handle it.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (ex: android.content.ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
                hideKeyboard()
                // Runs after whichever store link was launched, so the login screen closes in both
                // cases.
                finish()
            }

        })

    }
}
