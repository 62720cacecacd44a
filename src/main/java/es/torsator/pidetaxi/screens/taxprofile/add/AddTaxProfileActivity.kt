/*
 * Collects billing details (address, tax id, business name and country) and passes them to the
 * presenter to save. Each edit to one of the seven text fields re-checks every field, and the
 * continue button is enabled only when all of them are filled. When the tax id field loses focus,
 * the presenter searches for an existing profile, and a match fills in the address fields and
 * disables them. globalCountry is set from the SIM at start and replaced by the country picker's
 * result. Its code is used both in the lookup and in the saved model. Picking a country re-enables
 * the fields and clears them.
 */
package es.torsator.pidetaxi.screens.taxprofile.add

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.EditText

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.Country
import es.torsator.pidetaxi.entities.TaxAddress
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.enums.LanguagesSupported
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.register.countries.CountriesActivity
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.CountriesUtil
import es.torsator.pidetaxi.utils.EditTextUtils
import es.torsator.pidetaxi.utils.JSONUtils
import es.torsator.pidetaxi.utils.TextFieldUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.getString
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.language.LangUtility
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

import kotlinx.android.synthetic.main.activity_add_tax_profile.*

class AddTaxProfileActivity : BaseActivity<AddTaxProfileContract.View, AddTaxProfilePresenter>(), AddTaxProfileContract.View {

    // Calls to save or search go to the presenter, which answers through onAddTaxProfileSuccess
    // and onSearchTaxProfileSuccess.
    override var mPresenter: AddTaxProfilePresenter = AddTaxProfilePresenter()
    // Holds the country shared by the label, the lookup and the saved model. It starts as a
    // default Country, is set from the SIM in initView and is replaced by each OK result from the
    // picker.
    var globalCountry = Country()

    // Looks up an existing tax profile once the tax id field loses focus
    private val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            val taxId = (v as EditText).text.toString()
            // The lookup sends the country's ISO code, as a saved profile stores it.
            val country = globalCountry.code

            // Both values must be non-empty, so leaving a blank tax id field sends no request.
            if (taxId.isNotEmpty() && country.isNotEmpty()){
                showLoading()
                mPresenter.searchTaxProfile(taxId, country)
            }
        }
    }

    override var toolbarType = ToolbarType.NORMAL

    override fun getContentLayout() = R.layout.activity_add_tax_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.title_add_billing_details)

        initView()
        initTextWatchers()
    }

    private fun initView() {
        // All fields start empty, so the button starts disabled until the watchers find every
        // field filled.
        continueBtn.disable()
        continueBtn.setOnClickListener(this)
        countryTv.setOnClickListener(this)
        nifEt.onFocusChangeListener = onFocusChangeListener
        // The country must be set before the next line, because getCountryName reads
        // globalCountry.
        globalCountry = CountriesUtil.gettingCountryFromSim(this)

        countryTv.text = getCountryName()

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun getCountryName(): String? {
        // Compares the device's system locale language with the R.string.spanish resource. On a
        // match it shows the Spanish name, and for any other language it shows countryName.
        return if (Resources.getSystem().configuration.locale.language == getString(R.string.spanish)) globalCountry.countryName_es else globalCountry.countryName
    }

    private fun initTextWatchers() {
        // Each watcher re-runs the full check, so fields can be filled in any order. The country
        // label has no watcher, so it is only checked when one of these fields changes.
        streetNameEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        cityEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        provinceEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        buildingNumberEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        postalCodeEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        nifEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
        businessNameEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) = isValidInput()
        })
    }

    // Runs once the presenter reports the save succeeded. The screen closes without setting a
    // result.
    override fun onAddTaxProfileSuccess() {
        hideKeyboard()
        finish()
    }


    // A null result means nothing was found, and the form is left as typed.
    override fun onSearchTaxProfileSuccess(taxData: TaxData?) {
        taxData?.let {
            updateView(it)
        }
    }


    // Fills in every field except the tax id, which the user already typed, and the country. If
    // there is no address, each address field is given null, which an EditText shows as empty
    // text.
    private fun updateView(taxData: TaxData) {
        val taxAddress = taxData.taxAddress

        businessNameEt.setText(taxData.businessName)
        cityEt.setText(taxAddress?.city)
        streetNameEt.setText(taxAddress?.streetName)
        provinceEt.setText(taxAddress?.province)
        buildingNumberEt.setText(taxAddress?.buildingNumber)
        postalCodeEt.setText(taxAddress?.postalCode)

        EditTextUtils.disableAllFields(taxDataLayout)
        EditTextUtils.disableAllFields(llBuildingNumPostalCode)
    }

    private fun addTaxProfile() {
        val taxData = createTaxDataModel()
        mPresenter.addTaxProfile(taxData)
    }

    // All text is trimmed before it is stored. The country is globalCountry.code, the same value
    // the focus lookup sends.
    private fun createTaxDataModel(): TaxData {
        val taxData = TaxData()
        val taxAddress = TaxAddress().apply {
            streetName = streetNameEt.text.toString().trim()
            city = cityEt.text.toString().trim()
            province = provinceEt.text.toString().trim()
            buildingNumber = buildingNumberEt.text.toString().trim()
            postalCode = postalCodeEt.text.toString().trim()
        }

        taxData.apply {
            this.taxAddress = taxAddress
            country = globalCountry.code
            taxId = nifEt.text.toString().trim()
            businessName = businessNameEt.text.toString().trim()
        }

        return taxData
    }

    // All eight values must be non-blank after trimming. For example, a postal code of only spaces
    // keeps the button disabled.
    private fun isValidInput() {
        if (streetNameEt.text.toString().trim().isNotEmpty() &&
            cityEt.text.toString().trim().isNotEmpty() &&
            provinceEt.text.toString().trim().isNotEmpty() &&
            buildingNumberEt.text.toString().trim().isNotEmpty() &&
            postalCodeEt.text.toString().trim().isNotEmpty() &&
            countryTv.text.toString().trim().isNotEmpty() &&
            nifEt.text.toString().trim().isNotEmpty() &&
            businessNameEt.text.toString().trim().isNotEmpty()) {
            continueBtn.enable()
        } else {
            continueBtn.disable()
        }
    }

    // Only continueBtn and countryTv register this listener here, and any other view falls through
    // to the base class.
    override fun onClick(v: View?) {
        when (v) {

            continueBtn -> addTaxProfile()

            countryTv -> {
                // The RC_COUNTRY request code routes the picker's answer to onActivityResult.
                navigateToWithResult(CountriesActivity::class.java, Constant.RC_COUNTRY)
            }

            else -> super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or a different request code leaves the country and the fields
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.RC_COUNTRY) {
            val bundle = data!!.getDataResult()!!
            val countryJSON = bundle.getString("country")
            // The picker returns the chosen country as JSON under the "country" key, which is
            // parsed back into a Country.
            globalCountry = countryJSON?.let { JSONUtils.fromJson(it, Country::class.java) }!!

            val lang = LangUtility.getLang()
            // The Spanish name is shown for Spanish and for any language other than English.
            if (lang == LanguagesSupported.SPANISH.type) {
                countryTv.text = globalCountry.countryName_es
            } else if (lang == LanguagesSupported.ENGLISH.type) {
                countryTv.text = globalCountry.countryName
            } else {
                countryTv.text = globalCountry.countryName_es
            }

            // After a country change, the fields filled and disabled by an earlier lookup are
            // re-enabled and cleared, so the user can type a new profile.
            EditTextUtils.enableAllFields(taxDataLayout)
            EditTextUtils.enableAllFields(llBuildingNumPostalCode)
            TextFieldUtils.clearForm(taxDataLayout)
            TextFieldUtils.clearForm(llBuildingNumPostalCode)
        }
    }

    override fun onBackPressed() {
        // If any text field has content, a confirmation dialog is shown, and the screen closes
        // only through the listener's onClick.
        if (hasData()) {
            showConfirmationDialog(R.string.msg_confirmation_reset_billing_data, R.string.msg_keep_adding, R.string.discard, object: ConfirmationDialogListener {
                override fun onClick() {
                    finish()
                }
            })
        } else {
            hideKeyboard()
            finish()
        }
    }

    // The country label is not counted, so a country preset from the SIM alone does not trigger
    // the dialog.
    private fun hasData() : Boolean {
        return nifEt.getString().isNotEmpty() ||
                businessNameEt.getString().isNotEmpty() ||
                cityEt.getString().isNotEmpty() ||
                streetNameEt.getString().isNotEmpty() ||
                provinceEt.getString().isNotEmpty() ||
                buildingNumberEt.getString().isNotEmpty() ||
                postalCodeEt.getString().isNotEmpty()
    }
}
