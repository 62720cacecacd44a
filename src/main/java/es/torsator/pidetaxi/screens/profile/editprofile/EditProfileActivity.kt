/*
 * Lets the user edit their name, language, country code and mobile number, with the form prefilled
 * from LocalStorage and LangUtility. Save asks the presenter to validate, copies the fields into
 * the s* properties and sends an UpdateProfileRequest. The presenter later calls onUpdateSuccess,
 * which either stores a changed language and restarts from splash, or writes the other fields to
 * the stored user and closes. The language comes from a bottom sheet through
 * languagesBottomSheetCommunicator. The country code comes back from CountriesActivity as a JSON
 * Country in onActivityResult.
 */
package es.torsator.pidetaxi.screens.profile.editprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Country
import es.torsator.pidetaxi.entities.Language
import es.torsator.pidetaxi.entities.UpdateProfileRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.profile.editprofile.languages.LanguagesBottomSheet
import es.torsator.pidetaxi.screens.register.countries.CountriesActivity
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.JSONUtils
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.language.LangUtility
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

class EditProfileActivity : BaseActivity<EditProfileContract.View, EditProfilePresenter>(),
    EditProfileContract.View, View.OnClickListener {
    /**
     * These hold a copy of the form taken when validation passes. onUpdateSuccess reads them
     * instead of the views, so they must be set before update is called.
     */
    var sFirstName = ""
    var sLastName = ""
    var sLanguage = ""
    var sCountryCode = ""
    var sMobileNumber = ""

    /**
     * Holds the language that will be sent. Only its code goes into the request, not the displayed
     * text. It starts empty, and initViews seeds its code.
     */
    var newLanguage: Language? = Language()

    override var toolbarType = ToolbarType.NORMAL

    override var mPresenter = EditProfilePresenter()

    override fun getContentLayout(): Int = R.layout.activity_edit_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_edit_profile)
        initViews()
    }

    override fun initViews() {
        findViewById<EditText>(R.id.firstNameEt).setText(LocalStorage.getUser()?.firstName)
        findViewById<EditText>(R.id.lastNameEt).setText(LocalStorage.getUser()?.lastName)
        // The `!!` and `[0]` assume that getLocalizedLanguage returns a non-null, non-empty array
        // for the current language code.
        findViewById<PideTaxiTextView>(R.id.selectedLanguageTv).setText(
            LangUtility.getLocalizedLanguage(
                this,
                arrayOf(LangUtility.getLang())
            )!![0].localizedLanguage
        )
        // Seeding the current code means a save without picking a language sends the current one.
        // onUpdateSuccess then sees a change only if this code differs from the stored user's
        // lang.
        newLanguage?.code = LangUtility.getLang()
        findViewById<PideTaxiTextView>(R.id.countryCodeTv).setText(LocalStorage.getUser()?.countryCode)
        findViewById<EditText>(R.id.mobileNumberEt).setText(LocalStorage.getUser()?.mobileNumber)

        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            // Nothing is copied or sent when the presenter rejects the input.
            if (mPresenter.validate(
                    findViewById<EditText>(R.id.firstNameEt).text.toString(),
                    findViewById<EditText>(R.id.lastNameEt).text.toString(),
                    findViewById<PideTaxiTextView>(R.id.selectedLanguageTv).toString(),
                    findViewById<EditText>(R.id.mobileNumberEt).text.toString()
                )
            ) {
                sFirstName = findViewById<EditText>(R.id.firstNameEt).text.toString()
                sLastName = findViewById<EditText>(R.id.lastNameEt).text.toString()
                sLanguage = findViewById<PideTaxiTextView>(R.id.selectedLanguageTv).text.toString()
                sCountryCode = findViewById<PideTaxiTextView>(R.id.countryCodeTv).text.toString()
                sMobileNumber = findViewById<EditText>(R.id.mobileNumberEt).text.toString()
                // The language text passed here is not used by save; the request takes
                // newLanguage's code instead.
                save(sFirstName, sLastName, sLanguage, sCountryCode, sMobileNumber)

            }
        }
        // The sheet reports the user's choice back through languagesBottomSheetCommunicator.
        findViewById<ConstraintLayout>(R.id.languageContainer).setOnClickListener {
            LanguagesBottomSheet.newInstance(languagesBottomSheetCommunicator).show(
                supportFragmentManager,
                LanguagesBottomSheet::class.java.name
            )
        }
        // The chosen country comes back in onActivityResult under Constant.RC_COUNTRY.
        findViewById<PideTaxiTextView>(R.id.countryCodeTv).setOnClickListener {
            navigateToWithResult(
                CountriesActivity::class.java,
                Constant.RC_COUNTRY
            )
        }
    }

    override fun save(fname: String, lname: String, language: String, countryCode: String, mobileNumber: String) {
        // The `!!` holds because newLanguage starts non-null, and the communicator only ever
        // assigns a non-null Language to it.
        mPresenter.update(createUpdateProfileRequest(fname, lname, newLanguage!!.code, countryCode, mobileNumber))
    }

    private fun createUpdateProfileRequest(
        fname: String,
        lname: String,
        language: String,
        ccode: String,
        mnumber: String
    ): UpdateProfileRequest {
        return UpdateProfileRequest().apply {
            firstName = fname
            lastName = lname
            lang = language
            countryCode = ccode
            mobileNumber = mnumber
        }
    }

    override fun onUpdateSuccess() {
        val context: Context = this
        Toast.makeText(
            context,
            resources.getString(R.string.profile_updated_successfuly),
            Toast.LENGTH_LONG
        ).show()
        val user = LocalStorage.getUser()
        // Example: the app is in "es" and the user picks "en", so this branch stores "en" as both
        // the user's lang and the app language. In this branch only lang is written to the stored
        // user before the restart dialog.
        if (newLanguage?.code != user?.lang) {
            user?.lang = newLanguage?.code.toString()
            LocalStorage.saveUser(user)
            LocalStorage.saveUserLang(newLanguage?.code.toString())
            // go to splash
            DialogUtils.showDialogWithActionNotCancelable(context, getString(R.string.msg_change_in_language), object : ConfirmationDialogListener {
                override fun onClick() {
                    goToSplash()
                }
            })
        } else {
            // The `!!` throws if no user is stored. When there is one, the snapshot values replace
            // the stored name, country code and number; the stored lang stays as it is.
            user!!.firstName = sFirstName
            user.lastName = sLastName
            user.countryCode = sCountryCode
            user.mobileNumber = sMobileNumber
            LocalStorage.saveUser(user)
            hideKeyboard()
            // Closing returns to ProfileActivity, whose onResume reloads these saved values.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result with data for RC_COUNTRY is used.
        if (requestCode == Constant.RC_COUNTRY &&  data != null) {
            getDataResult(data)?.let {
                // The "country" extra is parsed as a JSON Country, and only its countryCode is
                // shown in the field.
                it.getString("country")?.let {
                    findViewById<PideTaxiTextView>(R.id.countryCodeTv).setText(
                        JSONUtils.fromJson(
                            it,
                            Country::class.java
                        ).countryCode
                    )
                }
            }
        }
    }

    /**
     * This is a property, so it is created when the activity object is built. That happens before
     * onCreate calls initViews, which passes it to the bottom sheet.
     */
    private val languagesBottomSheetCommunicator = object : LanguagesBottomSheet.LanguagesBottomSheetCommunicator {
        override fun onLanguageSelected(language: Language) {
            // Replacing newLanguage changes both the code sent on save and the comparison made in
            // onUpdateSuccess.
            newLanguage = language
            findViewById<PideTaxiTextView>(R.id.selectedLanguageTv).setText(language.localizedLanguage)
        }
    }
}
