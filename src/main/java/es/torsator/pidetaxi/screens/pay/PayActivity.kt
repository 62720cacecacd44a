/*
 * Shows a trip's price, discount and payment method, lets the user apply a voucher, charges the
 * trip, and then offers an invoice request or moves on to rating. Opening the screen asks
 * TripDetailsPresenter for the trip, and its success callback fills the price and payment fields
 * that updateView and the voucher views read. The pay button runs pay(), which sends the charge
 * through PayPresenter. When the response carries a challenge URL, SecurePaymentActivity reports
 * back through onActivityResult; otherwise a local broadcast caught by the inner receiver does.
 * The isPaid flag switches the same button from charging to continuing, and companies that send
 * tax data to the dispatcher must have a tax profile picked in TaxProfileListActivity before the
 * charge is sent.
 */
package es.torsator.pidetaxi.screens.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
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
import es.torsator.pidetaxi.modules.createinvoice.CreateInvoiceContract
import es.torsator.pidetaxi.modules.createinvoice.CreateInvoicePresenter
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.rating.RatingActivity
import es.torsator.pidetaxi.screens.securepayment.SecurePaymentActivity
import es.torsator.pidetaxi.screens.taxprofile.listing.TaxProfileListActivity
import es.torsator.pidetaxi.screens.trips.details.TripDetailsContract
import es.torsator.pidetaxi.screens.trips.details.TripDetailsPresenter
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.JSONUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LocaleManager
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import kotlinx.android.synthetic.main.activity_pay.*
import java.util.HashMap

class PayActivity : BaseActivity<PayContract.View, PayPresenter>(),
  PayContract.View, CreateInvoiceContract.View, TripDetailsContract.View {

  private val TAG: String = "PayActivity"

  override var mPresenter = PayPresenter()
  var tripId: String? = null

  private var finalPrice: String? = null
  private var originalPrice: String? = null
  private var discountType: String? = null
  private var discountValue: String? = null
  /**
   * Starts as an empty string, but getDataFromIntent and the trip details callback can overwrite
   * it with null.
   */
  private var paymentMethod: String? = ""
  private var paymentId: String? = null
  private var paymentLastThreeNumbers: String? = null
  private var cardBrand: String? = null
  private var payPalEmail: String? = null

  private var driverName: String? = null
  private var subscriberId: String? = null
  private var subscriberName: String? = null
  private var currencySymbol: String? = null

  private var companyString: String? = null
  private var company: Company? = null
  private var taxData: TaxData? = null
  /**
   * Set to true only after a tax profile comes back under RC_PORTUGAL_INVOICE; pay() requires it
   * whenever sendTaxProfileDataToDispatcher is true.
   */
  private var taxProfileDataReceived: Boolean? = false

  private lateinit var createInvoicePresenter: CreateInvoicePresenter

  /**
   * Registered in onResume and unregistered in onPause, so it only gets payment broadcasts while
   * this screen is in the foreground.
   */
  private var paycometPaymentResponseBroadcastReceiver: PaycometPaymentResponseBroadcastReceiver = PaycometPaymentResponseBroadcastReceiver()

  /**
   * While false, the pay button charges the trip; once true, the same button opens the invoice
   * flow or the rating screen.
   */
  var isPaid = false
  var canIssueInvoicing: Boolean? = null
  private var sendTaxProfileDataToDispatcher: Boolean? = null

  /**
   * Starts as true and becomes false when a charge succeeds without a challenge URL. From then on,
   * onActivityResult ignores any secure payment result, because both of its branches require this
   * flag.
   */
  private var securePayment: Boolean = true

  private var subscriberUserId: String? = null
  private var currencyIso: String? = null

  var tripDetailsPresenter = TripDetailsPresenter()

  override fun getContentLayout(): Int {
    return R.layout.activity_pay
  }

  override var toolbarType = ToolbarType.NONE

  /**
   * The trip details presenter is attached before the request, so the success callback has a view
   * to update. initView runs after updateView, so its hidden voucher layout and disabled apply
   * button hold until onGettingTripDetailsSuccess sets the layouts again.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    tripDetailsPresenter.attachView(this)

    tripId = intent?.getStringExtra("tripId")

    Log.d(
      TAG,
      ">>>Initiate 'onCreate' Get Trip Details -> tripId = $tripId"
    )
    tripId?.let { tripDetailsPresenter.getTripDetails(it) }

    if (intent.hasExtra("comingFromScreen")) {
      getDataFromIntent()
      updateView()
    }

    initCreateInvoicePresenter()
    initView()
  }

  /**
   * Fills the screen fields from the launching intent's extras and then asks for the trip details
   * again. The response later overwrites most of these fields.
   */
  private fun getDataFromIntent() {
    tripId = intent?.getStringExtra("tripId")
    finalPrice = intent?.getStringExtra("finalPrice")
    originalPrice = intent?.getStringExtra("originalPrice")
    discountType = intent?.getStringExtra("discountType")
    discountValue = intent?.getStringExtra("discountValue")
    paymentLastThreeNumbers = intent?.getStringExtra("paymentLastThreeNumbers")
    cardBrand = intent?.getStringExtra("cardBrand")
    payPalEmail = intent?.getStringExtra("payPalEmail")
    subscriberName = intent?.getStringExtra("subscriberName")
    driverName = intent?.getStringExtra("driverName")
    currencySymbol = intent?.getStringExtra("currencySymbol")
    companyString = intent?.getStringExtra("company")
    // Gson returns null for a null JSON string, so a missing "company" extra leaves company null,
    // and sendTaxProfileDataToDispatcher is then null too.
    company = Gson().fromJson(companyString, Company::class.java)
    paymentMethod = intent?.getStringExtra("paymentMethod")
    subscriberId = intent?.getStringExtra("subscriberId")
    subscriberUserId = intent?.getStringExtra("subscriberUserId")
    currencyIso = intent?.getStringExtra("currencyIso")
    sendTaxProfileDataToDispatcher = company?.sendTaxProfileDataToDispatcher
    Log.d(
      TAG,
      ">>>Initiate 'getDataFromIntent' Get Trip Details -> tripId = $tripId"
    )

    tripId?.let {
      tripDetailsPresenter.getTripDetails(it)
    }
  }

  private fun getDataFromBundle() {
    tripId = bundle?.getString("tripId")
    Log.d(
      TAG,
      ">>>Initiate 'getDataFromBundle' Get Trip Details -> tripId = $tripId"
    )
    tripId?.let {
      tripDetailsPresenter.attachView(this@PayActivity)
      tripDetailsPresenter.getTripDetails(it)
    }
  }

  private fun initCreateInvoicePresenter() {
    createInvoicePresenter = CreateInvoicePresenter()
    createInvoicePresenter.attachView(this)
  }

  private fun initView() {
    gone(voucherLayout)
    gone(requestCb)
    disable(applyVoucherBtn)

    // The apply button is enabled only while the code field has text. applyVoucher checks for an
    // empty code again on its own.
    voucherCodeEt.addTextChangedListener(object : CustomTextWatcher() {
      override fun onTextChanged(text: String) = when {
        text.isNotEmpty() -> enable(applyVoucherBtn)
        else -> disable(applyVoucherBtn)
      }
    })

    payBtn.setOnClickListener {
      AnalyticsUtils.addEventToAnalytics(
        FirebaseAnalytics.getInstance(this),
        FirebaseAnalyticsMethodValue.PAY_CLICKED.value,
        FirebaseAnalyticsEventKey.EVENT_PAYING.key
      )
      pay()
    }

    applyVoucherBtn.setOnClickListener { applyVoucher() }

    // The checkbox is hidden when invoicing is disallowed or the company sends tax data itself. A
    // null canIssueInvoicing counts as allowed, because only an explicit false hides it. For
    // example, with null and null the checkbox is visible.
    canIssueInvoicing = LocaleManager(this).canIssueInvoicing

    if (canIssueInvoicing == false || sendTaxProfileDataToDispatcher == true) requestCb.visibility = View.GONE
    else requestCb.visibility = View.VISIBLE
  }

  private fun updateView() {
    finalPrice?.let { price ->

      costTv.text = originalPrice

    } ?: run { costTv.text = "0" }

    originalPrice?.let {
      costTv.text = it
    }

    currencySymbolTv.text = currencySymbol

    visible(voucherLayout)
    gone(applyVoucherLayout)

    // Sets the generic label for the method first; the card and PayPal branches below may replace
    // it with a brand name or the PayPal text.
    paymentTypeTv.setText(PaymentUtils.getPaymentTextResId(paymentMethod!!))

    when (paymentMethod) {
      PaymentType.CREDIT_CARD.type -> {
        visible(paymentMethodDataTv)

        // Card data passed in the intent takes priority. Otherwise the card whose id matches
        // paymentId is looked up among the stored user's cards. Spaces are removed from the brand
        // before the icon lookup, so "American Express" becomes "AmericanExpress".
        if (!paymentLastThreeNumbers.isNullOrEmpty() && !cardBrand.isNullOrEmpty()) {
          paymentMethodDataTv.text =
            String.format(getString(R.string.format_cc), paymentLastThreeNumbers)
          cardBrand?.replace(" ", "")?.let { type ->
            paymentTypeTv.text = type
            paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(type))
          }
        } else {
          paymentId?.let {
            LocalStorage.getUser()?.let {
              it.creditCardsInfo?.forEach { creditCardInfo ->
                if (creditCardInfo.id == paymentId) {
                  paymentMethodDataTv.text =
                    String.format(getString(R.string.format_cc), creditCardInfo.data?.cardNumberLastThreeDigits)
                  creditCardInfo.data?.cardBrand?.replace(" ", "")
                    ?.replace(" ", "")?.let { cardBrand ->
                      paymentTypeTv.text = cardBrand
                      paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(cardBrand))
                    }
                }
              }
            }
          }
        }
      }
      PaymentType.PAY_PAL.type -> {
        paymentTypeTv.text = getString(R.string.payment_method_pay_pal)
        visible(paymentMethodDataTv)

        // Without an email in the intent, the email of the stored PayPal account matching
        // paymentId is used. It is also kept in payPalEmail, so later calls can skip the lookup.
        if (!payPalEmail.isNullOrEmpty()) {
          paymentMethodDataTv.text = payPalEmail
        } else {
          paymentId?.let {
            LocalStorage.getUser()?.let {

              it.payPalInfo?.forEach { payPalInfo ->
                if (payPalInfo.id == paymentId) {
                  payPalEmail = payPalInfo.data?.payer?.payerInfo?.email
                  paymentMethodDataTv.text = payPalEmail
                }
              }
            }
          }

        }

        paymentTypeIv.setImageResource(R.drawable.ic_pay_pal)
      }
    }

    // The checkbox rule is applied again here because the trip details callback may have changed
    // sendTaxProfileDataToDispatcher since initView ran.
    canIssueInvoicing = LocaleManager(this).canIssueInvoicing

    if (canIssueInvoicing == false || sendTaxProfileDataToDispatcher == true) requestCb.visibility = View.GONE
    else requestCb.visibility = View.VISIBLE
  }

  private fun activatePromoOrVoucherIfFound() {
    // Commas are turned into dots before parsing, so "12,50" becomes 12.5. Text that still fails
    // to parse gives null, which updatePromoOrVoucherView shows as 0.00.
    val finalPriceDouble = finalPrice?.replace(",", ".")?.toDoubleOrNull()

    Log.d(TAG, ">> finalPrice?.toDoubleOrNull() -> ${finalPrice?.toDoubleOrNull()}")
    Log.d(TAG, ">> finalPriceDouble -> $finalPriceDouble")

    Log.d(
      TAG,
      ">> activatePromoOrVoucherIfFound -toPay $finalPriceDouble !! finalPriceDouble - $finalPriceDouble"
    )

    // The discount is drawn only when the type and the value are both set and the value parses as
    // a number. Otherwise the discount and to-pay texts are left unchanged.
    discountType?.let { tempDiscountType ->
      discountValue?.let { tempDiscountValue ->

        tempDiscountValue.toDoubleOrNull()?.let { tempDiscountValueDouble ->

          updatePromoOrVoucherView(
            tempDiscountType,
            tempDiscountValueDouble,
            finalPriceDouble
          )
        }

      }
    }
  }

  /**
   * Before payment, companies that send tax data need a chosen tax profile. Without one, a dialog
   * opens the profile picker, and its result calls pay() again. Other companies are charged with
   * an empty request. After payment, the checked box leads to the invoice flow, and an unchecked
   * box leads to rating.
   */
  private fun pay() {
    val payTripInvoiceRequest = PayTripInvoiceRequest()

    if (!isPaid) {

      Log.d(TAG, "> Sendtaxprofile -> $sendTaxProfileDataToDispatcher")
      // Tax profile data is mandatory when the company sends it to the dispatcher
      if (sendTaxProfileDataToDispatcher == true) {
        if (taxProfileDataReceived == true) {
          // With a profile received but null tax data, nothing is sent and no dialog is shown.
          taxData?.let { taxData ->
            payTripInvoiceRequest.country = taxData.country
            payTripInvoiceRequest.taxId = taxData.taxId

            mPresenter.pay(tripId!!, payTripInvoiceRequest)
          }
        } else showDialogWithAction(
          getString(R.string.msg_invoice_mandatory),
          object : ConfirmationDialogListener {
            override fun onClick() {
              navigateToRequestPortugalInvoice()
            }
          })

      } else tripId?.let { tripId ->
        mPresenter.pay(tripId, payTripInvoiceRequest)
      }

    } else {
      if (requestCb.isChecked) {
        navigateToRequestInvoice()
        BaseApp.localeManager.canIssueInvoicing = !canIssueInvoicing!!
      } else {
        navigateToRatingScreen()
      }
    }
  }

  /**
   * An empty code or a null tripId sends no request. The response arrives in onApplyVoucherSuccess
   * or onApplyVoucherFailed.
   */
  private fun applyVoucher() {

    val voucherCode = voucherCodeEt.text.toString()

    if (voucherCode.isNotEmpty()) {

      val voucherRequest = ApplyVoucherRequest(voucherCode)

      tripId?.let { tripId ->
        mPresenter.applyVoucher(tripId, voucherRequest)
      }
    }
  }

  private fun navigateToRatingScreen() {
    val bundle = Bundle().apply {
      putString("tripId", tripId)
      putString("driverName", driverName)
    }

    navigateToWithFinish(RatingActivity::class.java, bundle)
  }

  /**
   * The flag and the RC_INVOICE request code route the picked profile to createInvoice in
   * onActivityResult, after payment.
   */
  private fun navigateToRequestInvoice() {
    val bundle = Bundle().apply {
      putBoolean("actionRequestInvoice", true)
    }
    navigateToWithResult(TaxProfileListActivity::class.java, bundle, Constant.RC_INVOICE)
  }

  /**
   * The RC_PORTUGAL_INVOICE code routes the picked profile back into pay(), before payment,
   * instead of into createInvoice.
   */
  private fun navigateToRequestPortugalInvoice() {
    val bundle = Bundle().apply {
      putBoolean("actionRequestPortugalInvoice", true)
    }
    navigateToWithResult(
      TaxProfileListActivity::class.java,
      bundle,
      Constant.RC_PORTUGAL_INVOICE
    )
  }

  /*
      PRESENTER CALLBACKS
  --------------------------------------------------------------------- */

  override fun onPaySuccess(payResponse: PayResponse) {

    // The trip is removed through LocalStorage.removePaidTrip on every successful pay response,
    // whether or not a challenge follows.
    tripId?.let { LocalStorage.removePaidTrip(it) }

    // With a challenge URL, the outcome comes back as an RC_SECURE_PAYMENT result. Without one,
    // loading stays on until the payment broadcast dialog hides it.
    if (payResponse.challengeUrl != null) {
      val bundle = Bundle().apply {
        putString("securePaymentUrl", payResponse.challengeUrl)
      }

      navigateToWithResult(
        SecurePaymentActivity::class.java,
        bundle,
        Constant.RC_SECURE_PAYMENT
      )

    } else {
      securePayment = false
      showLoading()
    }
  }

  /**
   * Every business error is shown with the already-paid message. Confirming it removes the trip
   * from local storage and goes to the main screen.
   */
  override fun onPayFailure(businessError: BusinessError) {
    showDialogWithAction(
      getString(R.string.error_trip_already_paid),
      object : ConfirmationDialogListener {
        override fun onClick() {
          tripId?.let { LocalStorage.removePaidTrip(it) }
          goToMain()
        }
      })
  }

  /**
   * The voucher response's own final price drives the to-pay text, and the code field is cleared
   * so the same code is not sent twice by accident.
   */
  override fun onApplyVoucherSuccess(applyVoucherResponse: ApplyVoucherResponse) {
    visible(voucherLayout)

    Log.d(TAG, ">> applyVoucherResponse - $applyVoucherResponse")
    updatePromoOrVoucherView(
      applyVoucherResponse.discountType,
      applyVoucherResponse.discountValue,
      applyVoucherResponse.finalPrice
    )

    voucherCodeEt.text.clear()
  }

  /**
   * A failed voucher leaves the screen unchanged.
   */
  override fun onApplyVoucherFailed() {}

  private fun updatePromoOrVoucherView(
    discountType: String?,
    discountValue: Double,
    toPay: Double?
  ) {

    Log.d(
      TAG, ">> discountType - "
          + "$discountType !! > discountValue - "
          + "$discountValue !! > toPay - $toPay"
    )

    // A "percentage" discount is shown with "%", and any other type with the currency symbol. For
    // example, 10.0 shows as "10.0" followed by the symbol.
    val symbol = if (discountType == "percentage") "%" else currencySymbol
    discountTv.text =
      String.format(getString(R.string.format_price), discountValue.toString(), symbol)

    // A null amount is shown as 0.00. The "%.2f" format uses the default locale, so 12.5 may
    // appear as "12.50" or "12,50".
    val toPayValue = toPay ?: 0.0

    toPayTv.text = String.format(getString(R.string.format_price), "%.2f".format(toPayValue), currencySymbol)
  }

  /**
   * After an invoice is created, the service id appears in a dialog, and confirming it opens the
   * rating screen.
   */
  override fun onCreatingInvoiceSuccess(serviceId: String?) {
    DialogUtils.showDialogWithAction(
      this,
      String.format(getString(R.string.msg_invoice_created), serviceId),
      object : ConfirmationDialogListener {
        override fun onClick() {
          navigateToRatingScreen()
        }
      })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only RESULT_OK results are handled; a cancelled picker or challenge changes nothing.
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        Constant.RC_SECURE_PAYMENT -> {

          data!!.getDataResult()!!.apply {
            val securePaymentSuccess = getBoolean("securePaymentSuccess")

            // A successful challenge switches the screen to the paid state. A failed one removes
            // the trip from local storage and returns to the main screen. When securePayment is
            // false, neither branch runs.
            if (securePaymentSuccess && securePayment) {
              isPaid = true
              payBtn.setText(R.string.btn_pay_continue)

              // The checkbox is hidden here only when invoicing is disallowed; otherwise it keeps
              // the visibility initView and updateView gave it.
              if (canIssueInvoicing == false) gone(requestCb)
              gone(applyVoucherLayout)
            } else if (!securePaymentSuccess && securePayment) {
              isPaid = false
              payBtn.setText(R.string.btn_pay)

              gone(requestCb)
              tripId?.let { LocalStorage.removePaidTrip(it) }
              goToMain()
            }
          }
        }
        Constant.RC_INVOICE -> {
          data!!.getDataResult()!!.apply {
            val taxProfileJSON = getString("taxData")

            // A missing "taxData" string gives null, and that null is still passed to
            // createInvoice.
            val taxDataReceived = taxProfileJSON?.let {
              JSONUtils.run { Gson().fromJson(it, TaxData::class.java) }
            }

            AnalyticsUtils.addEventToAnalytics(
              FirebaseAnalytics.getInstance(this@PayActivity),
              FirebaseAnalyticsMethodValue.REQUEST_INVOICE_CLICKED.value,
              FirebaseAnalyticsEventKey.EVENT_REQUEST_INVOICE.key
            )

            createInvoicePresenter.createInvoice(tripId!!, taxDataReceived)
          }
        }

        Constant.RC_PORTUGAL_INVOICE -> {
          data!!.getDataResult()!!.apply {
            val taxProfileJSON = getString("taxData")

            val taxDataReceived = taxProfileJSON?.let {
              JSONUtils.run { Gson().fromJson(it, TaxData::class.java) }
            }

            // The profile is stored and the received flag set before pay() runs again, so this
            // time it passes the mandatory tax data check and sends country and taxId.
            this@PayActivity.taxData = taxDataReceived
            taxProfileDataReceived = true
            pay()
          }
        }
      }
    }
  }

  // Trip Details Callbacks

  override fun onGettingTripDetailsSuccess(tripDetails: TripDetails) {
    Log.d(
      TAG,
      ">> onGettingTripDetails -> $tripDetails"
    )

    tripId = tripDetails.id
    // The original price gets two decimals in the default locale, while finalPrice keeps the
    // double's plain toString, such as 12.5 becoming "12.5", which activatePromoOrVoucherIfFound
    // parses later.
    originalPrice = "%.2f".format(tripDetails.price)
    finalPrice = tripDetails.finalPrice.toString()

    Log.d(TAG, ">> finalPrice -> " + "$finalPrice + _ tripDetails.finalPrice = ${tripDetails.finalPrice}")
    currencySymbol = tripDetails.currency
    currencyIso = tripDetails.currencyIso
    driverName = tripDetails.taxiDriverName
    paymentMethod = tripDetails.paymentMethod
    paymentId = tripDetails.paymentId
    // This replaces any value taken from the intent's company extra, so the trip's own company
    // decides whether tax data is mandatory.
    sendTaxProfileDataToDispatcher = tripDetails.tripCompany?.sendTaxProfileDataToDispatcher
    // Card and PayPal display data still come only from the launching intent's extras. For other
    // methods, the earlier values stay.
    if (paymentMethod == PaymentType.CREDIT_CARD.type) {
      paymentLastThreeNumbers = intent?.getStringExtra("paymentLastThreeNumbers")
      cardBrand = intent?.getStringExtra("cardBrand")
    } else if (paymentMethod == PaymentType.PAY_PAL.type) payPalEmail = intent?.getStringExtra("payPalEmail")

    updateView()

    // A promo takes precedence over a voucher, and only the first resource of each kind is shown.
    // With neither, the apply-voucher input is offered instead.
    val promoList = tripDetails.resources.filter { it.resourceType == "promo" }
    val voucherList = tripDetails.resources.filter { it.resourceType == "voucher" }

    if (promoList.isNotEmpty()) updateVoucherViewBasedOnElementifExists(promoList[0])
    else if (voucherList.isNotEmpty()) updateVoucherViewBasedOnElementifExists(voucherList[0])
    else {
      gone(voucherLayout)
      visible(applyVoucherLayout)
    }
  }

  /**
   * The discount is stored as strings first, because activatePromoOrVoucherIfFound reads these
   * fields together with finalPrice from the trip details.
   */
  private fun updateVoucherViewBasedOnElementifExists(tempResource: Resource) {
    discountType = tempResource.relationData.discountType

    discountValue = tempResource.relationData.discountValue.toString()

    visible(voucherLayout)
    gone(applyVoucherLayout)

    activatePromoOrVoucherIfFound()
  }

  /**
   * A different trip id relaunches this screen for that trip and finishes this one. An intent
   * without a tripId matches no branch that acts, because the let block is skipped. The same id
   * fetches the details again and reloads the fields through getDataFromIntent, which reads
   * getIntent(). That stays the launching intent because setIntent is not called here.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    if (intent?.getStringExtra("tripId") != tripId) {
      val extras = HashMap<String, String>()
      intent?.getStringExtra("tripId")?.let {
        extras["tripId"] = it
        navigateToWithIntentExtras(PayActivity::class.java, extras)
        hideKeyboard()
        finish()
      }
    } else {
      tripId = intent?.getStringExtra("tripId")
      Log.d(
        TAG,
        ">>>Initiate 'onNewIntent' Get Trip Details -> tripId = $tripId"
      )

      tripId?.let { tripId ->
        tripDetailsPresenter.getTripDetails(tripId)
      }

      getDataFromIntent()
    }
  }

  override fun onResume() {
    super.onResume()

    // One receiver listens for both the success action and the failure action; onReceive tells
    // them apart by the intent action.
    LocalBroadcastManager.getInstance(this)
      .registerReceiver(paycometPaymentResponseBroadcastReceiver, IntentFilter("es.torsator.pidetaxi.paycometPayment"))

    LocalBroadcastManager.getInstance(this)
      .registerReceiver(paycometPaymentResponseBroadcastReceiver, IntentFilter("es.torsator.pidetaxi.paycometPaymentFailed"))
  }

  override fun onPause() {
    super.onPause()

    LocalBroadcastManager.getInstance(this).unregisterReceiver(paycometPaymentResponseBroadcastReceiver)
  }

  inner class PaycometPaymentResponseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

      // A null intent or action falls back to an empty string, which matches neither branch, so
      // nothing happens.
      when (intent?.action ?: "") {
        "es.torsator.pidetaxi.paycometPayment" -> {
          // The dialog cannot be cancelled, so the paid state and the "continue" button text are
          // set only once the user confirms it.
          DialogUtils.showDialogWithActionNotCancelable(
            this@PayActivity,
            getString(R.string.error_adding_paycomet_payment_success),
            object : ConfirmationDialogListener {
              override fun onClick() {
                hideLoading()
                isPaid = true
                payBtn.setText(R.string.btn_pay_continue)

                // The checkbox is hidden here when invoicing is not allowed, as after a secure
                // payment; otherwise it keeps what initView and updateView set.
                if (canIssueInvoicing == false) gone(requestCb)
                gone(applyVoucherLayout)
              }

            })

        }

        "es.torsator.pidetaxi.paycometPaymentFailed" -> {
          // On failure, confirming hides loading, resets the button to its charging text, removes
          // the trip from local storage and returns to the main screen.
          DialogUtils.showDialogWithActionNotCancelable(
            this@PayActivity,
            getString(R.string.error_adding_paycomet_payment_failed),
            object : ConfirmationDialogListener {
              override fun onClick() {
                hideLoading()
                isPaid = false
                payBtn.setText(R.string.btn_pay)

                gone(requestCb)

                tripId?.let { LocalStorage.removePaidTrip(it) }
                goToMain()
              }
            })
        }
      }
    }
  }
}
