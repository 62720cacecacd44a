/*
 * Collects a credit card's number, CVV, expiry date and holder name, mirrors them live onto a
 * sample card preview, and on Continue validates them and asks the init-adding-payment presenter
 * to start a credit card payment. The flow then continues through local broadcasts: a "ccConfig"
 * broadcast carries an encrypted config whose merchant credentials are passed, with the stored
 * card fields, to the AddCreditCardPresenter, while "addingCCFailed" closes the screen after an
 * error dialog. onAddPaymentSuccess either opens SecurePaymentActivity for a challenge URL, whose
 * result returns through onActivityResult, or confirms directly. Receivers are active only between
 * onResume and onPause.
 */
package es.torsator.pidetaxi.screens.payments.creditcard.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.CreditCardConfig
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.init_adding_payment.InitAddingPaymentContract
import es.torsator.pidetaxi.modules.init_adding_payment.InitAddingPaymentPresenter
import es.torsator.pidetaxi.screens.payments.utils.EncryptionUtils
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentValidation
import es.torsator.pidetaxi.screens.securepayment.SecurePaymentActivity
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.getString
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidCharacters
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import kotlinx.android.synthetic.main.activity_add_credit_card.*

class AddCreditCardActivity : BaseActivity<AddCreditCardContract.View, AddCreditCardPresenter>(),
        AddCreditCardContract.View,
        InitAddingPaymentContract.View,
        View.OnClickListener {

    // Set only inside isValidInput, from the trimmed field text (expiryDate is not trimmed), so
    // connectWithPTPV can read them only after a Continue click has run that check.
    private lateinit var ccNumber: String
    private lateinit var cvv: String
    private lateinit var expiryDate: String
    private lateinit var userName: String
    private var presenter: AddCreditCardPresenter = AddCreditCardPresenter()
    // Second presenter, separate from mPresenter, that starts the adding flow; it gets this
    // activity as its view in onCreate.
    private val initAddingPaymentPresenter =
            InitAddingPaymentPresenter()

    // Created once per activity and reused across each onResume/onPause registration pair.
    private val ccConfigBroadcastReceiver: CCConfigBroadcastReceiver = CCConfigBroadcastReceiver()
    private val paycometPaymentResponseBroadcastReceiver: PaycometPaymentResponseBroadcastReceiver =
            PaycometPaymentResponseBroadcastReceiver()

    // Backed by the presenter field; the setter replaces the instance the base class and
    // connectWithPTPV use.
    override var mPresenter: AddCreditCardPresenter
        get() = presenter
        set(mPresenter) {
            presenter = mPresenter
        }

    private var currentToolbarType: ToolbarType = ToolbarType.NORMAL
    override var toolbarType: ToolbarType
        get() = currentToolbarType
        set(toolbarType) {
            currentToolbarType = toolbarType
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attached before any click so initAddPayment in onClick has a view to report back to.
        initAddingPaymentPresenter.attachView(this)

        initViews()
    }

    override fun onResume() {
        super.onResume()

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        paycometPaymentResponseBroadcastReceiver,
                        IntentFilter("es.torsator.pidetaxi.paycometPayment")
                )
        // One receiver handles both actions; its onReceive tells them apart by intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(ccConfigBroadcastReceiver, IntentFilter("es.torsator.pidetaxi.ccConfig").apply {
            addAction("es.torsator.pidetaxi.addingCCFailed")
        })
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the registrations in onResume, so broadcasts sent while paused are not
        // delivered to this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ccConfigBroadcastReceiver)
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(paycometPaymentResponseBroadcastReceiver)
    }

    // Picks the brand icon from the number's prefix, checked in order: "4…" Visa, "5…" Mastercard,
    // "34…"/"37…" American Express, "35…" JCB, "6…" Discover. Anything else, e.g. "36…" or an
    // empty field, shows the Visa icon.
    private val ccNumberTextWatcher = object : CustomTextWatcher() {

        override fun onTextChanged(text: String) {
            sampleCardCCNumberEt.setText(text)
            if (text.startsWith("4")) {
                cardIv.setImageResource(R.drawable.ic_visa)
            } else if (text.startsWith("5")) {
                cardIv.setImageResource(R.drawable.ic_mastercard)
            } else if (text.startsWith("37") || text.startsWith("34")) {
                cardIv.setImageResource(R.drawable.ic_american_express)
            } else if (text.startsWith("35")) {
                cardIv.setImageResource(R.drawable.ic_jcb)
            } else if (text.startsWith("6")) {
                cardIv.setImageResource(R.drawable.ic_discover)
            } else {
                cardIv.setImageResource(R.drawable.ic_visa)
            }
        }
    }

    private val nameTextWatcher = object : CustomTextWatcher() {

        override fun onTextChanged(text: String) {
            sampleCardNameTv.text = text
        }
    }

    // A plain TextWatcher rather than CustomTextWatcher because it needs count and before to tell
    // typing apart from deleting.
    private val expiryDateTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(data: CharSequence?, start: Int, before: Int, count: Int) {
            // Insert the month/year separator once two digits have been typed
            if (data?.length == 2 && count > before) {
                // Typing "1" then "2" gives data "12" with count 1 > before 0, so the text becomes
                // "12/". The re-entrant call sees length 3 and adds nothing; deleting "12/" back
                // to "12" has count 0 < before 1, so the slash is not re-inserted.
                expiryDateEt.text = expiryDateEt.text.insert(2, "/")
            }

            if (data != null) {
                // Keeps the caret at the end after the text is replaced.
                expiryDateEt.setSelection(data.length)
            }
            // The preview shows the text as typed, slash included.
            sampleCardExpiryTv.text = data
        }
    }

    private fun initViews() {
        setToolbarTitle(R.string.title_add_new_card)

        continueBtn.setOnClickListener(this@AddCreditCardActivity)

        expiryDateEt.addTextChangedListener(expiryDateTextWatcher)
        ccNumberEt.addTextChangedListener(ccNumberTextWatcher)
        nameEt.addTextChangedListener(nameTextWatcher)

        // Routes toolbar navigation through onBackPressed so the discard confirmation also applies
        // there.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    // Reacts only to an OK result for RC_SECURE_PAYMENT; that result must carry data from which
    // getDataResult yields a bundle. If "securePaymentSuccess" is false or absent, getBoolean
    // returns false and the screen stays open with no dialog.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == Constant.RC_SECURE_PAYMENT) {
            val bundle = getDataResult(data!!)!!

            if (bundle.getBoolean("securePaymentSuccess")) {
                val message = getString(R.string.msg_credit_card_added_successfully)
                showDialogWithAction(message, object : ConfirmationDialogListener {
                    override fun onClick() {
                        hideKeyboard(this@AddCreditCardActivity)
                        this@AddCreditCardActivity.finish()
                    }
                })
            }
        }
    }

    @SuppressLint("LogNotTimber")
    override fun onAddPaymentSuccess(creditCardInfo: CreditCardInfo) {
        Log.d("AddCreditCardActivity", ">> creditCardInfo.Data -> " + creditCardInfo.data)

        // A challenge URL means an extra verification step in SecurePaymentActivity, whose outcome
        // arrives in onActivityResult; without one the card is confirmed right away.
        if (creditCardInfo.challengeUrl != null) {
            val bundle = Bundle()
            bundle.putString("securePaymentUrl", creditCardInfo.challengeUrl)
            navigateToWithResult(SecurePaymentActivity::class.java, bundle, Constant.RC_SECURE_PAYMENT)
        } else {
            val message = getString(R.string.msg_credit_card_added_successfully)
            showDialogWithAction(message, object : ConfirmationDialogListener {
                override fun onClick() {
                    hideKeyboard(this@AddCreditCardActivity)
                    this@AddCreditCardActivity.finish()
                }
            })
        }
    }

    // Shows a non-cancelable dialog whose button does nothing, so the activity stays open after it
    // is dismissed.
    inner class PaycometPaymentResponseBroadcastReceiver : BroadcastReceiver() {

        @SuppressLint("LogNotTimber")
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("AddCreditCardActivity", ">> onReceive __" + intent?.action)
            if (intent?.action == "es.torsator.pidetaxi.paycometPayment") {
                DialogUtils.showDialogWithActionNotCancelable(this@AddCreditCardActivity,
                    getString(R.string.error_adding_paycomet_payment_success),
                    object : ConfirmationDialogListener {
                        override fun onClick() {

                        }
                    }
                )
            }
        }
    }

    inner class CCConfigBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Registered in onResume for "ccConfig" and "addingCCFailed".
            if (intent?.action == "es.torsator.pidetaxi.ccConfig") {
                // The bundle must contain "encryptedConfigMsg". Decryption and JSON parsing run
                // outside the try, so only failures from connectWithPTPV become the generic error
                // message.
                val bundle = getDataResult(intent)
                val encryptedConfigMsg = bundle?.getString("encryptedConfigMsg")
                val jsonConfig = EncryptionUtils.decrypt(encryptedConfigMsg!!)
                val creditCardPayCometConfig =
                        Gson().fromJson(jsonConfig, CreditCardConfig::class.java)

                try {
                    connectWithPTPV(
                            creditCardPayCometConfig.clientCode,
                            creditCardPayCometConfig.terminalNumber,
                            creditCardPayCometConfig.password
                    )
                } catch (exception: Exception) {
                    showMessage(R.string.error_something_went_wrong)
                }
            } else if (intent?.action == "es.torsator.pidetaxi.addingCCFailed") {
                // Any "addingCCFailed" broadcast ends the screen once the user acknowledges the
                // dialog.
                val message = getString(R.string.error_adding_cc_failed)
                showDialogWithAction(message,
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                hideKeyboard(this@AddCreditCardActivity)
                                this@AddCreditCardActivity.finish()
                            }
                        })
            }
        }
    }

    // Joins the merchant credentials from the decrypted config with the card fields captured by
    // the last isValidInput call, and hands them all to mPresenter.
    private fun connectWithPTPV(
            merchantCode: String,
            terminalId: String,
            terminalPassword: String
    ) {
        mPresenter.connectWithPTPV(
                userName, ccNumber, cvv, expiryDate, merchantCode, terminalId, terminalPassword
        )
    }

    // Assigns all four fields before validating, so they hold the latest input even when the
    // result is false. The checks short-circuit left to right, e.g. an invalid card number skips
    // the CVV, expiry and name checks.
    private fun isValidInput(): Boolean {
        ccNumber = ccNumberEt.text.toString().trim()
        cvv = cvvEt.text.toString().trim()
        userName = nameEt.text.toString().trim()
        expiryDate = expiryDateEt.text.toString()

        return PaymentValidation.isValidCCNumber(ccNumber) &&
                PaymentValidation.isValidCVV(cvv) &&
                PaymentValidation.isValidExpiryDate(expiryDate) &&
                userName.isValidCharacters()
    }

    // Only continueBtn is handled; any other view is ignored.
    override fun onClick(view: View?) {
        when (view) {
            continueBtn -> {
                if (isValidInput()) {
                    AnalyticsUtils.addEventToAnalytics(
                        FirebaseAnalytics.getInstance(this),
                        FirebaseAnalyticsMethodValue.ADDING_CREDIT_CARD.value,
                        FirebaseAnalyticsEventKey.EVENT_ADDING_CREDIT_CARD.key
                    )
                    hideLoading()
                    showLoading()
                    // The outcome reaches this activity through the broadcasts and
                    // onAddPaymentSuccess rather than a return value.
                    initAddingPaymentPresenter.initAddPayment(PaymentType.CREDIT_CARD.type)
                } else {
                    // A single generic message covers every failed check, without saying which
                    // field failed.
                    showMessage(R.string.error_add_credit_card_ptpv)
                }
            }
        }
    }

    // Asks before discarding when any field has text, and only the discard choice finishes the
    // activity; with all fields empty it closes at once.
    override fun onBackPressed() {
        if (hasFullData()) {
            showConfirmationDialog(R.string.msg_confirmation_reset_credit_card_data,
                R.string.msg_keep_adding,
                R.string.discard,
                object : ConfirmationDialogListener {
                    override fun onClick() {
                        this@AddCreditCardActivity.finish()
                    }
                }
            )
        } else {
            hideKeyboard(this)
            finish()
        }
    }

    // True as soon as any one field is non-empty, e.g. when only one CVV digit has been typed.
    private fun hasFullData() =
        ccNumberEt.getString().isNotEmpty() ||
                expiryDateEt.getString().isNotEmpty() ||
                nameEt.getString().isNotEmpty() ||
                cvvEt.getString().isNotEmpty()

    // Layout whose views the synthetic imports bind, such as ccNumberEt, cardIv and continueBtn.
    override fun getContentLayout(): Int
        = R.layout.activity_add_credit_card
}
