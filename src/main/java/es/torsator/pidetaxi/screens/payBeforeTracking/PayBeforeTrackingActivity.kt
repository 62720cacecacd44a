/*
 * Shows a trip's price, payment method and any promo or voucher discount, and lets the user pay
 * before moving on to tracking or to the main screen. Trip data comes from a TripDetailsPresenter
 * through onGettingTripDetailsSuccess, which fills this activity's fields and redraws. Pay and
 * voucher requests go through mPresenter and come back in onPaySuccess, onPayFailure and
 * onApplyVoucherSuccess. A payment can finish directly, through a secure-payment screen answered
 * in onActivityResult, or through local broadcasts heard only while the screen is resumed. Once
 * isPaid is true the pay button becomes a continue action, and bookingType picks tracking for NOW
 * trips or main for SCHEDULED ones.
 */
package es.torsator.pidetaxi.screens.payBeforeTracking

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest
import es.torsator.pidetaxi.entities.Resource
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.securepayment.SecurePaymentActivity
import es.torsator.pidetaxi.screens.taxprofile.listing.TaxProfileListActivity
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.details.TripDetailsContract
import es.torsator.pidetaxi.screens.trips.details.TripDetailsPresenter
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LocaleManager
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

import java.util.HashMap

/**
 * Serves as the view for two presenters: its own PayBeforeTrackingPresenter for paying and
 * vouchers, and a TripDetailsPresenter that onCreate attaches so that onGettingTripDetailsSuccess
 * is delivered here.
 */
class PayBeforeTrackingActivity : BaseActivity<PayBeforeTrackingContract.View, PayBeforeTrackingPresenter>(),
    PayBeforeTrackingContract.View, TripDetailsContract.View {

    private val TAG = "PayBeforeTrackingActivity"

    /**
     * Read first from the "tripId" extra, then replaced by the id in the loaded trip details; pay,
     * voucher and cleanup steps do nothing while it is null.
     */
    private var tripId: String? = null
    /**
     * Both prices are built with String.format("%.2f") in the default locale, so in a
     * comma-decimal locale 12.5 becomes "12,50"; activatePromoOrVoucherIfFound turns the comma
     * back into a dot before parsing.
     */
    private var originalPrice : String? = null
    private var finalPrice : String? = null
    /**
     * Compared against PaymentType types to choose the card or PAY_PAL display; updateView
     * dereferences it with !!, so it must be non-null whenever updateView runs.
     */
    private var paymentMethod: String? = ""
    private var paymentId: String? = null
    private var paymentLastThreeNumbers: String? = null
    private var subscriberName: String? = null
    private var cardBrand: String? = null
    private var payPalEmail: String? = null
    private var driverName: String? = null
    private var subscriberUserId: String? = null
    private var subscriberId: String? = null
    private var currencyIso: String? = null
    private var currencySymbol: String? = null
    /**
     * Both hold the first promo or voucher resource of the trip; the value is kept as text and
     * parsed back to a double in activatePromoOrVoucherIfFound.
     */
    private var discountType: String? = null
    private var discountValue: String? = null
    /**
     * Decides where the user goes after paying: NOW opens tracking, SCHEDULED goes to main, and
     * null or any other value leaves the user on this screen.
     */
    private var bookingType: Int? = null
    /**
     * Copied from the company JSON; only true forces the tax profile step in pay(), and null
     * behaves like false.
     */
    private var sendTaxProfileDataToDispatcher: Boolean? = null
    /**
     * Registered in onResume and unregistered in onPause, so payment broadcasts are handled only
     * while this screen is in the foreground.
     */
    private var paycometPaymentResponseBroadcastReceiver = PaycometPaymentResponseBroadcastReceiver()
    private var company: Company? = null
    private var companyString: String? = null
    private var destinationAddress: Address? = null
    private var pickupAddress: Address? = null
    private var canIssueInvoicing: Boolean? = null
    private var taxData: TaxData? = null
    /**
     * Turns true once a RC_PORTUGAL_INVOICE result arrives, which lets pay() go past the mandatory
     * tax data dialog.
     */
    private var taxProfileDataReceived: Boolean? = false
    /**
     * Guards both outcomes of the RC_SECURE_PAYMENT result; it starts true and nothing in this
     * activity changes it.
     */
    private var securePayment = true
    /**
     * Once true, pay() no longer calls the presenter and only continues the navigation for the
     * booking type.
     */
    private var isPaid = false
    var tripDetailsPresenter = TripDetailsPresenter()

    override var mPresenter: PayBeforeTrackingPresenter =  PayBeforeTrackingPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout(): Int {
        return R.layout.activity_pay_before_tracking
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be attached before getTripDetails is called, so that the success callback has a
        // view to reach.
        tripDetailsPresenter.attachView(this)

        tripId = intent?.getStringExtra("tripId")

        Log.d(TAG, ">>>Initiate 'onCreate' Get Trip Details -> tripId = $tripId")
        tripId?.let { tripDetailsPresenter.getTripDetails(it) }

        // Callers that pass payment, company and address data mark the launch with this extra; on
        // that path getDataFromIntent asks for trip details a second time and updateView draws
        // from the extras before the details arrive.
        if (intent.hasExtra("comingFromScreen")) {
            getDataFromIntent()
            updateView()
        }

        // Runs after updateView, so the voucher summary is hidden again here and only shows once
        // trip details or a voucher result come back.
        initView()
    }

    private fun getDataFromIntent() {
        val intent = intent

        tripId = intent.getStringExtra("tripId")
        paymentMethod = intent.getStringExtra("paymentMethod")
        paymentLastThreeNumbers = intent.getStringExtra("paymentLastThreeNumbers")
        cardBrand = intent.getStringExtra("cardBrand")
        paymentId = intent.getStringExtra("paymentId")
        subscriberName = intent.getStringExtra("subscriberName")
        payPalEmail = intent.getStringExtra("payPalEmail")
        companyString = intent.getStringExtra("company")
        // Gson returns null for a null JSON string, so company, and with it
        // sendTaxProfileDataToDispatcher, stays null when the extra is missing.
        company = Gson().fromJson(companyString, Company::class.java)
        company = Gson().fromJson(companyString, Company::class.java)
        sendTaxProfileDataToDispatcher = company?.sendTaxProfileDataToDispatcher

        // Each address is parsed only when its extra is present; otherwise the field keeps its
        // earlier value.
        if (intent.getStringExtra("pickupAddress") != null) {
            pickupAddress = Gson().fromJson(intent.getStringExtra("pickupAddress"), Address::class.java)
        }
        if (intent.getStringExtra("destinationAddress") != null) {
            destinationAddress = Gson().fromJson(intent.getStringExtra("destinationAddress"), Address::class.java)
        }

        Log.d(TAG, ">>>Initiate 'getDataFromIntent' Get Trip Details -> tripId = $tripId")
        tripId?.let { tripDetailsPresenter.getTripDetails(it) }
    }

    private fun initView() {
        val voucherLayout = findViewById<LinearLayout>(R.id.voucherLayoutBefore)
        // The discount summary stays hidden until a promo, a voucher or an applied code supplies a
        // discount.
        voucherLayout.gone()

        val applyVoucherBtn = findViewById<AppCompatButton>(R.id.applyVoucherBtnBefore)
        applyVoucherBtn.disable()

        val voucherCodeEt = findViewById<EditText>(R.id.voucherCodeEtBefore)
        // Keeps the apply button enabled only while the code field has text; an empty field
        // disables it again.
        voucherCodeEt.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(inputText: String) {
                if (inputText.isNotEmpty()) {
                    val applyVoucherBtn = findViewById<AppCompatButton>(R.id.applyVoucherBtnBefore)
                    applyVoucherBtn.enable()
                } else {
                    val applyVoucherBtn = findViewById<AppCompatButton>(R.id.applyVoucherBtnBefore)
                    applyVoucherBtn.disable()
                }
            }
        })

        val payBtn = findViewById<AppCompatButton>(R.id.payBtnBefore)
        // Logs the pay-click analytics event before pay() runs, so the event is recorded even when
        // pay() only opens a dialog or navigates.
        payBtn.setOnClickListener{
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this),
                FirebaseAnalyticsMethodValue.PAY_CLICKED.value,
                FirebaseAnalyticsEventKey.EVENT_PAYING.key)
            pay()
        }

        val applyVoucherBtnBefore = findViewById<AppCompatButton>(R.id.applyVoucherBtnBefore)
        applyVoucherBtnBefore.setOnClickListener{
            applyVoucher()
        }

        // Stored on every call to initView and to updateView; the value comes from LocaleManager.
        canIssueInvoicing = LocaleManager(this).canIssueInvoicing
    }

    /**
     * Redraws cost, currency and payment method from the fields, which getDataFromIntent or
     * onGettingTripDetailsSuccess fill first.
     */
    private fun updateView() {
        if (finalPrice != null) {
            val costTv = findViewById<PideTaxiTextView>(R.id.costTv)
            costTv.setText(originalPrice)
        } else {
            val costTv = findViewById<PideTaxiTextView>(R.id.costTv)
            costTv.setText("0")
        }
        // This runs after the branch above, so the cost text ends up as originalPrice whenever it
        // is set, and stays "0" only when both prices are null.
        originalPrice?.let {
            val costTv = findViewById<PideTaxiTextView>(R.id.costTv)
            costTv.setText(it)
        }

        val currencySymbolTv = findViewById<PideTaxiTextView>(R.id.currencySymbolTv)
        currencySymbolTv.setText(currencySymbol)

        val voucherLayout = findViewById<LinearLayout>(R.id.voucherLayoutBefore)
        voucherLayout.visible()

        // The code-entry row is hidden here; onGettingTripDetailsSuccess shows it again when the
        // trip has no promo or voucher.
        val applyVoucherLayout = findViewById<LinearLayout>(R.id.applyVoucherLayoutBefore)
        applyVoucherLayout.gone()

        val paymentTypeTv = findViewById<TextView>(R.id.paymentTypeTv)
        paymentTypeTv.setText(PaymentUtils.getPaymentTextResId(paymentMethod!!))

        if (paymentMethod == PaymentType.CREDIT_CARD.type) {
            val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
            paymentMethodDataTv.visible()
            // When the intent did not carry the card digits or brand, the card is looked up by
            // paymentId among the user's stored credit cards.
            if (paymentLastThreeNumbers.isNullOrEmpty() || cardBrand.isNullOrEmpty()) {
                // Fall back to the stored card matching the payment id
                if (paymentId != null) {
                    LocalStorage.getUser()?.creditCardsInfo?.forEach {
                        if (it.id == paymentId) {
                            val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
                            paymentMethodDataTv.setText(String.format(getString(R.string.format_cc),
                                it.data?.cardNumberLastThreeDigits))
                            // Spaces are removed from the brand before it is used as both the
                            // label and the key for the icon, so a two-word brand becomes one word
                            // for PaymentUtils.getCardBrandResId.
                            it.data?.cardBrand?.replace(" ", "")?.let {
                                it.replace(" ", "").let {
                                    val paymentTypeTv = findViewById<TextView>(R.id.paymentTypeTv)
                                    paymentTypeTv.setText(it)
                                    val paymentTypeIv = findViewById<ImageView>(R.id.paymentTypeIv)
                                    paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(it))
                                }
                            }
                        }
                    }
                }
            }
            else {
                val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
                paymentMethodDataTv.setText(String.format(getString(R.string.format_cc), paymentLastThreeNumbers))
                cardBrand?.replace(" ", "")?.let {
                    val paymentTypeTv = findViewById<TextView>(R.id.paymentTypeTv)
                    paymentTypeTv.setText(it)
                    val paymentTypeIv = findViewById<ImageView>(R.id.paymentTypeIv)
                    paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(it))
                }
            }
        }
        else if (paymentMethod == PaymentType.PAY_PAL.type) {
            val paymentTypeTv = findViewById<TextView>(R.id.paymentTypeTv)
            paymentTypeTv.setText(getString(R.string.payment_method_pay_pal))
            val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
            paymentMethodDataTv.visible()
            // An email from the intent wins; otherwise the stored PAY_PAL account with the same
            // paymentId supplies it and is cached in payPalEmail, which navigateToTrackingActivity
            // later forwards.
            if (!payPalEmail.isNullOrEmpty()) {
                val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
                paymentMethodDataTv.setText(payPalEmail)
            }
            else if (paymentId != null) {
                LocalStorage.getUser()?.payPalInfo?.forEach {
                    if (it.id == paymentId) {
                        payPalEmail = it.data?.payer?.payerInfo?.email
                        val paymentMethodDataTv = findViewById<TextView>(R.id.paymentMethodDataTv)
                        paymentMethodDataTv.setText(payPalEmail)
                    }
                }
            }
            val paymentTypeIv = findViewById<ImageView>(R.id.paymentTypeIv)
            paymentTypeIv.setImageResource(R.drawable.ic_pay_pal)
        }

        canIssueInvoicing = LocaleManager(this).canIssueInvoicing
    }

    /**
     * Parses both numbers and draws the discount, for example finalPrice "9,00" and discountValue
     * "10.0" give 9.0 to pay; a value that does not parse as a number skips the redraw.
     */
    private fun activatePromoOrVoucherIfFound() {
        val priceToPay = finalPrice?.replace(",", ".")?.toDoubleOrNull()

        if (discountType != null && discountValue != null) {
            val discountValueDouble = discountValue?.toDoubleOrNull()
            discountValueDouble?.let {
                updatePromoOrVoucherView(discountType!!, it, priceToPay)
            }
        }
    }

    /**
     * Has three outcomes: ask for tax data, send the pay request, or, once paid, continue to
     * tracking or main.
     */
    private fun pay(){
        val payTripInvoiceRequest = PayTripInvoiceRequest()
        if (!isPaid) {
            // Tax profile data is mandatory before paying when the company sends it to the dispatcher
            if (sendTaxProfileDataToDispatcher == true) {
                // Without tax data the dialog leads to the tax profile list, and its
                // RC_PORTUGAL_INVOICE result calls pay() again with taxProfileDataReceived set.
                if (taxProfileDataReceived == false) {
                    showDialogWithAction(getString(R.string.msg_invoice_mandatory), object : ConfirmationDialogListener {
                        override fun onClick() {
                            navigateToRequestPortugalInvoice()
                        }
                    })
                }
                else {
                    // The request carries the chosen country and tax id only on this path; in the
                    // else branch below it is sent without them.
                    taxData?.let {
                        payTripInvoiceRequest.country = it.country
                        payTripInvoiceRequest.taxId = it.taxId
                        mPresenter.pay(tripId!!, payTripInvoiceRequest)
                    }
                }
            }
            else {
                tripId?.let {
                    mPresenter.pay(it, payTripInvoiceRequest)
                }
            }
        }
        else {
            // Only reached after a payment has been confirmed, so the pay button, now labelled as
            // continue, only navigates.
            if (bookingType != null && bookingType == TripRequestType.NOW.value) {
                navigateToTrackingActivity()
            }
            else if (bookingType != null && bookingType == TripRequestType.SCHEDULED.value) {
                goToMain()
            }
        }
    }

    /**
     * The flag asks TaxProfileListActivity for a selection; the result comes back to
     * onActivityResult under RC_PORTUGAL_INVOICE.
     */
    private fun navigateToRequestPortugalInvoice() {
        val bundle = Bundle()
        bundle.putBoolean("actionRequestPortugalInvoice", true)
        navigateToWithResult(TaxProfileListActivity::class.java, bundle, Constant.RC_PORTUGAL_INVOICE)
    }

    private fun applyVoucher() {
        val voucherCode = findViewById<EditText>(R.id.voucherCodeEtBefore).text.toString()
        // Repeats the button's enable rule, so an empty code never reaches the presenter even when
        // the method is called another way.
        if (voucherCode.isNotEmpty()) {
            val body = ApplyVoucherRequest(voucherCode)
            tripId?.let { mPresenter.applyVoucher(it, body) }
        }
    }

    /**
     * Called by the presenter after the pay request succeeds; it either opens the secure-payment
     * challenge or goes straight on.
     */
    override fun onPaySuccess(payResponse: PayResponse) {
        Log.d(TAG, ">> On Pay Success - $payResponse")

        // The trip is dropped from the stored paid-trip list before the challenge result is known;
        // the failure paths below remove it again, which has no further effect.
        tripId?.let { LocalStorage.removePaidTrip(it) }

        // A challenge URL means the payment still needs confirming in SecurePaymentActivity, whose
        // result is handled under RC_SECURE_PAYMENT.
        if (payResponse.challengeUrl != null) {
            val bundle = Bundle()
            bundle.putString("securePaymentUrl", payResponse.challengeUrl)
            navigateToWithResult(SecurePaymentActivity::class.java, bundle, Constant.RC_SECURE_PAYMENT)
        } else {
            if (bookingType != null && bookingType == TripRequestType.NOW.value) {
                navigateToTrackingActivity()
            }
            else if (bookingType != null && bookingType == TripRequestType.SCHEDULED.value) {
                goToMain()
            }
        }
    }

    /**
     * Any business error from the pay request shows the already-paid message, clears the stored
     * trip and returns to main once the dialog is tapped.
     */
    override fun onPayFailure(businessError: BusinessError) {
        showDialogWithAction(getString(R.string.error_trip_already_paid), object : ConfirmationDialogListener {
            override fun onClick() {
                tripId?.let { LocalStorage.removePaidTrip(it) }
                goToMain()
            }
        })
    }

    /**
     * Uses the discount and final price sent in the response directly, without touching the stored
     * discount fields, then clears the code field.
     */
    override fun onApplyVoucherSuccess(applyVoucherResponse: ApplyVoucherResponse) {
        val voucherLayout = findViewById<LinearLayout>(R.id.voucherLayoutBefore)
        voucherLayout.visible()
        updatePromoOrVoucherView(applyVoucherResponse.discountType,
            applyVoucherResponse.discountValue,
            applyVoucherResponse.finalPrice)
        findViewById<EditText>(R.id.voucherCodeEtBefore).text.clear()
    }

    override fun onApplyVoucherFailed() {}

    /**
     * A "percentage" type shows "%", any other type shows the currency symbol; for example 10.0
     * percent is passed as "10.0" and "%" to format_price, and a null price is shown as 0.0.
     */
    private fun updatePromoOrVoucherView(discountType: String, discountValue: Double, price: Double?) {
        val discountTv = findViewById<PideTaxiTextView>(R.id.discountTvBefore)
        val discountSymbol = if (discountType == "percentage") "%" else currencySymbol
        discountTv.setText(String.format(getString(R.string.format_price),
            discountValue.toString(), discountSymbol))
        val toPay = price ?: "0".toDouble()
        val toPayTv = findViewById<PideTaxiTextView>(R.id.toPayTvBefore)
        toPayTv.setText(String.format(getString(R.string.format_price),
            toPay.toString(), currencySymbol))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled; a cancelled screen leaves isPaid and the tax data as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.RC_SECURE_PAYMENT -> {
                    // Requires a result intent whose data bundle, read through getDataResult,
                    // holds "securePaymentSuccess"; a null intent or bundle throws here.
                    val result = getDataResult(data!!)
                    val securePaymentSuccess = result!!.getBoolean("securePaymentSuccess")

                    // A confirmed challenge marks the trip paid, turns the button into continue,
                    // hides code entry and moves on by booking type.
                    if (securePaymentSuccess && securePayment) {
                        isPaid = true
                        val payBtn = findViewById<AppCompatButton>(R.id.payBtnBefore)
                        payBtn.setText(R.string.btn_pay_continue)
                        val applyVoucherLayout = findViewById<LinearLayout>(R.id.applyVoucherLayoutBefore)
                        applyVoucherLayout.gone()

                        if (bookingType != null && bookingType == TripRequestType.NOW.value) {
                            navigateToTrackingActivity()
                        }
                        else if (bookingType != null && bookingType == TripRequestType.SCHEDULED.value) {
                            goToMain()
                        }
                    }
                    else if (!securePaymentSuccess && securePayment) {
                        isPaid = false
                        val payBtn = findViewById<AppCompatButton>(R.id.payBtnBefore)
                        payBtn.setText(R.string.btn_pay)
                        tripId?.let { LocalStorage.removePaidTrip(it) }
                        goToMain()
                    }
                }
                Constant.RC_PORTUGAL_INVOICE -> {
                    // taxData becomes null when the result has no "taxData" string, yet
                    // taxProfileDataReceived is still set before pay() runs again.
                    val result = getDataResult(data!!)
                    val taxDataString = result!!.getString("taxData")
                    taxData = if (taxDataString != null) {
                        Gson().fromJson(taxDataString, TaxData::class.java)
                    } else {
                        null
                    }
                    taxProfileDataReceived = true
                    pay()
                }
                // Request code 2 records the request-invoice analytics event.
                2 -> {
                    val result = getDataResult(data!!)
                    val taxDataString = result!!.getString("taxData")
                    if (taxDataString != null) {
                        val taxData = Gson().fromJson(taxDataString, TaxData::class.java)
                    }

                    AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this),
                        FirebaseAnalyticsMethodValue.REQUEST_INVOICE_CLICKED.value,
                        FirebaseAnalyticsEventKey.EVENT_REQUEST_INVOICE.key)
                }
            }
        }
    }

    /**
     * Copies the trip into the fields, redraws, and then picks which discount view to show.
     */
    override fun onGettingTripDetailsSuccess(tripDetails: TripDetails) {
        tripId = tripDetails.id
        // For example a price of 12.5 becomes "12.50", or "12,50" in a locale that uses a comma
        // for decimals.
        originalPrice = String.format("%.2f",tripDetails.price)
        finalPrice = String.format("%.2f",tripDetails.finalPrice)
        currencySymbol = tripDetails.currency
        currencyIso = tripDetails.currencyIso
        driverName = tripDetails.taxiDriverName
        paymentMethod = tripDetails.paymentMethod
        paymentId = tripDetails.paymentId
        bookingType = tripDetails.bookingType

        // Card and PAY_PAL details come only from the launch intent, because the trip details hold
        // just the method and paymentId; updateView falls back to stored user data when they are
        // missing.
        if (paymentMethod == PaymentType.CREDIT_CARD.type) {
            paymentLastThreeNumbers = intent?.getStringExtra("paymentLastThreeNumbers")
            cardBrand = intent?.getStringExtra("cardBrand")
        }
        else if (paymentMethod == PaymentType.PAY_PAL.type) {
            payPalEmail = intent?.getStringExtra("payPalEmail")
        }
        updateView()
        // A promo takes precedence over a voucher, and only the first resource of the chosen kind
        // is used.
        val promoList = tripDetails.resources.filter { it.resourceType == "promo" }
        val voucherList = tripDetails.resources.filter { it.resourceType == "voucher" }
        if (promoList.isNotEmpty()) {
            updateVoucherViewBasedOnElementifExists(promoList[0])
        }
        else if (voucherList.isNotEmpty()) {
            updateVoucherViewBasedOnElementifExists(voucherList[0])
        }
        else {
            // With no discount on the trip, the summary is hidden and the code-entry row is
            // offered instead.
            val voucherLayout = findViewById<LinearLayout>(R.id.voucherLayoutBefore)
            voucherLayout.gone()
            val applyVoucherLayout = findViewById<LinearLayout>(R.id.applyVoucherLayoutBefore)
            applyVoucherLayout.visible()
        }
    }

    /**
     * Stores the resource's discount, shows the summary instead of the code entry and redraws it
     * against finalPrice.
     */
    private fun updateVoucherViewBasedOnElementifExists(tempResource: Resource) {
        discountType = tempResource.relationData.discountType
        discountValue = tempResource.relationData.discountValue.toString()
        val voucherLayout = findViewById<LinearLayout>(R.id.voucherLayoutBefore)
        voucherLayout.visible()
        val applyVoucherLayout = findViewById<LinearLayout>(R.id.applyVoucherLayoutBefore)
        applyVoucherLayout.gone()
        activatePromoOrVoucherIfFound()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A new trip id restarts this screen with only that id and finishes the current one; if
        // the new intent has no id, nothing happens.
        if (intent?.getStringExtra("tripId") != tripId) {
            val tripBundle = HashMap<String, String>()
            intent?.getStringExtra("tripId")?.let {
                tripBundle["tripId"] = it
                navigateToWithIntentExtras(PayBeforeTrackingActivity::class.java, tripBundle)
                hideKeyboard()
                finish()
            }
        } else {
            tripId = intent?.getStringExtra("tripId")

            Log.d(TAG, ">>>Initiate 'onNewIntent' Get Trip Details -> tripId = $tripId")
            tripId?.let { tripDetailsPresenter.getTripDetails(it) }

            // getDataFromIntent reads getIntent(), which this method does not replace, so it reads
            // the extras of the intent that started the activity.
            getDataFromIntent()
        }
    }

    /**
     * Handles the two payment result actions registered in onResume; each shows a dialog the user
     * cannot cancel and acts only when it is tapped.
     */
    inner class PaycometPaymentResponseBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "es.torsator.pidetaxi.paycometPayment") {
                DialogUtils.showDialogWithActionNotCancelable(
                    this@PayBeforeTrackingActivity,
                    getString(R.string.error_adding_paycomet_payment_success),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            hideLoading()
                            // Does the same as a confirmed secure payment: marks the trip paid,
                            // switches to continue, hides code entry and navigates by booking
                            // type.
                            isPaid = true
                            val payBtn = findViewById<AppCompatButton>(R.id.payBtnBefore)
                            payBtn.setText(R.string.btn_pay_continue)
                            val applyVoucherLayout = findViewById<LinearLayout>(R.id.applyVoucherLayoutBefore)
                            applyVoucherLayout.gone()

                            if (bookingType != null && bookingType == TripRequestType.NOW.value) {
                                navigateToTrackingActivity()
                            }
                            else if (bookingType != null && bookingType == TripRequestType.SCHEDULED.value) {
                                goToMain()
                            }
                        }
                    }
                )
            }
            else if (intent?.action == "es.torsator.pidetaxi.paycometPaymentFailed") {
                DialogUtils.showDialogWithActionNotCancelable(
                    this@PayBeforeTrackingActivity,
                    getString(R.string.error_adding_paycomet_payment_failed),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            hideLoading()
                            // Does the same as a failed secure payment: resets the button, clears
                            // the stored trip and returns to main.
                            isPaid = false
                            val payBtn = findViewById<AppCompatButton>(R.id.payBtnBefore)
                            payBtn.setText(R.string.btn_pay)
                            tripId?.let { LocalStorage.removePaidTrip(it) }
                            goToMain()
                        }
                    }
                )
            }
        }
    }

    /**
     * Passes the trip, payment and address data to TrackingActivity under the same keys that
     * getDataFromIntent reads, together with the "comingFromScreen" marker.
     */
    internal fun navigateToTrackingActivity() {
        val tripBundle = HashMap<String, String>()
        tripId?.let { tripBundle["tripId"] = it }
        // Gson writes a null company or pickup address as the text "null", so these two keys are
        // always present, unlike the optional ones.
        tripBundle["company"] = Gson().toJson(company)
        destinationAddress?.let {
            tripBundle["destinationAddress"] = Gson().toJson(it)
        }
        paymentMethod?.let { tripBundle["paymentMethod"] = it }
        paymentLastThreeNumbers?.let {
            tripBundle["paymentLastThreeNumbers"] = it
        }
        cardBrand?.let { tripBundle["cardBrand"] = it }
        payPalEmail?.let {
            tripBundle["payPalEmail"] = it
        }
        subscriberName?.let {
            tripBundle["subscriberName"] = it
        }
        tripBundle["comingFromScreen"] = "comingFromScreen"
        tripBundle["pickupAddress"] = Gson().toJson(pickupAddress)
        navigateToWithIntentExtras(TrackingActivity::class.java, tripBundle)
    }

    override fun onResume() {
        super.onResume()
        // One receiver is registered for both actions; the unregisterReceiver call in onPause
        // removes both registrations.
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver((paycometPaymentResponseBroadcastReceiver),
                IntentFilter("es.torsator.pidetaxi.paycometPayment"))
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver((paycometPaymentResponseBroadcastReceiver),
                IntentFilter("es.torsator.pidetaxi.paycometPaymentFailed"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(paycometPaymentResponseBroadcastReceiver)
    }
}
