/*
 * Keeps the continue button enabled only while the presenter accepts the current input, and passes
 * the outcome of the later sign-up step back to its caller. The request arrives in the extras and
 * is filled in on continue. It then goes forward to RegisterActivity under request code 1012,
 * while the country list answers under RC_COUNTRY.
 */
package es.torsator.pidetaxi.screens.register.registrationinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.Country
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.register.RegisterActivity
import es.torsator.pidetaxi.screens.register.countries.CountriesActivity
import es.torsator.pidetaxi.screens.register.emailactivity.EmailActivity
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.CountriesUtil
import es.torsator.pidetaxi.utils.JSONUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import kotlinx.android.synthetic.main.activity_registration_info.*

/**
 * Sign-up step between EmailActivity and RegisterActivity: the user's names and mobile number (with the
 * calling code picked in CountriesActivity) go into the RegisterRequest, which RegisterActivity completes
 * with the password.
 */
class RegistrationInfoActivity : BaseActivity<RegistrationInfoContract.View, RegistrationInfoPresenter>(),
    RegistrationInfoContract.View {

    override var mPresenter = RegistrationInfoPresenter()
    override var toolbarType = ToolbarType.NONE
    override fun getContentLayout() = R.layout.activity_registration_info

    // Null when the extras carry no request; in that case nothing typed here is stored on
    // continue.
    private var registerRequest: RegisterRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key "registerRequest" must match the one used when forwarding to RegisterActivity
        // below and by whichever screen opens this one.
        registerRequest = bundle?.getParcelable("registerRequest")
        // Signing up with Google fills in the names of the account.
        bundle?.getParcelable<GoogleSignInAccount>(EmailActivity.ARG_GOOGLE_ACCOUNT)?.let {
            firstNameEt.setText(it.givenName)
            lastNameEt.setText(it.familyName)
        }
        // Preselects the calling code of the SIM's country, so the country list is only needed to
        // change it.
        countryCodeTv.text = CountriesUtil.gettingCountryFromSim(this).countryCode
        initViews()
    }

    private fun initViews() {
        // One watcher, shared by all three fields, re-validates the whole form on any change.
        val watcher = object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                isValidInput()
            }
        }
        firstNameEt.addTextChangedListener(watcher)
        lastNameEt.addTextChangedListener(watcher)
        mobileNumberEt.addTextChangedListener(watcher)
        countryCodeTv.setOnClickListener { navigateToWithResult(CountriesActivity::class.java, Constant.RC_COUNTRY) }
        continueBtn.setOnClickListener(this)
        // Sets the button for the initial content before anything is typed, including names filled
        // in from a Google account.
        isValidInput()
    }

    private fun isValidInput() {
        // Names and mobile number are trimmed exactly as on submit, so "Ana " validates as "Ana".
        // The country code is taken as shown.
        if (mPresenter.isValidInput(
                firstNameEt.text.toString().trim(), lastNameEt.text.toString().trim(),
                countryCodeTv.text.toString(), mobileNumberEt.text.toString().trim()
            )
        ) continueBtn.enable() else continueBtn.disable()
    }

    override fun onClick(view: View?) {
        if (view === continueBtn) {
            hideKeyboard()
            // Stores the same trimmed values that were validated, so what is sent matches what
            // enabled the button.
            registerRequest?.apply {
                firstName = firstNameEt.text.toString().trim()
                lastName = lastNameEt.text.toString().trim()
                countryCode = countryCodeTv.text.toString()
                mobileNumber = mobileNumberEt.text.toString().trim()
            }
            // Started for a result so that the end of registration comes back here and can close
            // this screen as well.
            navigateToWithResult(RegisterActivity::class.java, Bundle().apply { putParcelable("registerRequest", registerRequest) }, 1012)
        } else {
            super.onClick(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The country returns as JSON under "country" and is parsed back into a Country for its
        // calling code. The form is then re-validated, since the code is part of it.
        if (requestCode == Constant.RC_COUNTRY && data != null) {
            getDataResult(data)?.getString("country")?.let {
                countryCodeTv.text = JSONUtils.fromJson(it, Country::class.java).countryCode
                isValidInput()
            }
        } else if (requestCode == 1012 && resultCode != Activity.RESULT_CANCELED) {
            // Registration ended (activated or signed in): this step closes too.
            setResult(Constant.REGISTERATION_CYCLE_ENDED)
            finish()
        }
    }
}
