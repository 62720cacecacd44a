/*
 * Shows the screen reached when a trip ends: the final price, the currency and how the trip was
 * paid, with a choice between going on to rating and requesting an invoice first. Fields come from
 * two sources, the launching intent's extras and the trip details fetched through
 * TripDetailsPresenter, and updateView redraws from whatever they hold, so it runs in onCreate and
 * again after each fetch. An invoice request opens the tax profile list for a result, and the
 * returned tax data goes to CreateInvoicePresenter, whose success dialog leads to rating.
 */
package es.torsator.pidetaxi.screens.arrival

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.entities.Company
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
import es.torsator.pidetaxi.screens.taxprofile.listing.TaxProfileListActivity
import es.torsator.pidetaxi.screens.trips.details.TripDetailsContract
import es.torsator.pidetaxi.screens.trips.details.TripDetailsPresenter
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LocaleManager
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

import kotlinx.android.synthetic.main.activity_arrival.*

class ArrivalActivity : BaseActivity<TripDetailsContract.View, TripDetailsPresenter>(), TripDetailsContract.View, CreateInvoiceContract.View {

    private val TAG = "ArrivalActivity"
    private var company: Company? = null

    private var tripId: String? = null
    private var driverName: String? = null
    private var finalPrice: String? = null
    private var paymentLastThreeNumbers: String? = null
    private var paymentMethod: String? = null
    private var subscriberName: String? = null
    private var subscriberId: String? = null
    private var subscriberUserId: String? = null
    private var subscriberEmail: String? = null
    private var cardBrand: String? = null
    private var currencySymbol: String? = null
    private var currencyIso: String? = null
    private var payPalEmail: String? = null
    // Null until updateView reads it from LocaleManager; updateView treats null like true when
    // deciding whether to offer the invoice checkbox.
    private var canIssueInvoicing: Boolean? = null
    // Taken from the company JSON in the intent; when true the invoice checkbox is hidden, and
    // null counts as false.
    private var sendTaxProfileDataToDispatcher: Boolean? = null
    private var companyString: String? = null
    private var paymentId: String? = null


    // A second presenter kept beside mPresenter, because this view also answers
    // CreateInvoiceContract callbacks.
    private lateinit var createInvoicePresenter: CreateInvoicePresenter

    override var mPresenter: TripDetailsPresenter = TripDetailsPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "comingFromScreen" extra selects a full read of the extras; without it only the trip
        // id is read and everything else waits for the fetched trip details.
        if (intent.hasExtra("comingFromScreen")) {
            getDataFromIntent()
        } else {
            tripId = intent?.getStringExtra("tripId")
            Log.d(TAG, ">>>Initiate 'onCreate' Get Trip Details -> tripId = $tripId")
            tripId?.let { mPresenter.getTripDetails(it) }
        }

        // Must run in onCreate because onActivityResult calls createInvoice on this lateinit
        // presenter.
        initCreateInvoicePresenter()

        // Draws with what the intent gave; fields still null leave their views empty until
        // onGettingTripDetailsSuccess calls updateView again.
        updateView()

        continueBtn.setOnClickListener {
            // A checked box goes through the tax profile list first, and rating is reached only
            // after the invoice dialog; otherwise the rating screen opens directly.
            if (requestCb.isChecked) {
                navigateToRequestInvoice()
                BaseApp.localeManager.canIssueInvoicing = !canIssueInvoicing!!
            } else {
                navigateToRatingScreen()
            }
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_arrival

    private fun initCreateInvoicePresenter(){
        createInvoicePresenter = CreateInvoicePresenter()
        createInvoicePresenter.attachView(this)
    }

    // Starts the trip details request first, then copies the payment and subscriber extras; a
    // missing extra leaves its field null.
    private fun getDataFromIntent(){
        tripId = intent?.getStringExtra("tripId")
        Log.d(TAG, ">>>Initiate 'getDataFromIntent' Get Trip Details -> tripId = $tripId")
        tripId?.let { mPresenter.getTripDetails(it) }

        finalPrice = intent?.getStringExtra("finalPrice")
        paymentLastThreeNumbers = intent?.getStringExtra("paymentLastThreeNumbers")
        cardBrand = intent?.getStringExtra("cardBrand")
        payPalEmail = intent?.getStringExtra("payPalEmail")
        subscriberName = intent?.getStringExtra("subscriberName")
        driverName = intent?.getStringExtra("driverName")
        currencySymbol = intent?.getStringExtra("currencySymbol")
        paymentMethod = intent?.getStringExtra("paymentMethod")

        subscriberId = intent?.getStringExtra("subscriberId")
        subscriberUserId = intent?.getStringExtra("subscriberUserId")
        subscriberEmail = intent?.getStringExtra("subscriberEmail")
        currencyIso = intent?.getStringExtra("currencyIso")

        companyString = intent.getStringExtra("company")
        // The company arrives as a JSON string and is parsed with Gson; only its
        // sendTaxProfileDataToDispatcher flag is kept for updateView.
        company = Gson().fromJson<Company>(companyString, Company::class.java)
        sendTaxProfileDataToDispatcher = company?.sendTaxProfileDataToDispatcher
    }

    private fun getDataFromBundle(){
        val bundle = this.bundle
        tripId = bundle?.getString("tripId")
        Log.d(TAG, ">>>Initiate 'getDataFromBundle' Get Trip Details -> tripId = $tripId")
        tripId?.let { mPresenter.getTripDetails(it) }
    }

    private fun updateView() {
        costTv.text = finalPrice
        currencySymbolTv.text = currencySymbol

        canIssueInvoicing = LocaleManager(this).canIssueInvoicing
        // Shown unless canIssueInvoicing is false or sendTaxProfileDataToDispatcher is true; for
        // example null with false shows the checkbox, while true with true hides it.
        if(canIssueInvoicing != false && sendTaxProfileDataToDispatcher != true){
            requestCb.visibility = View.VISIBLE
        }else{
            requestCb.visibility = View.GONE
        }

        if (paymentMethod == PaymentType.CASH.type) {
            gone(paymentMethodDataTv)
            paymentTypeTv.text = getString(R.string.cash)
            paymentTypeIv.setImageResource(R.drawable.ic_cash)
        } else if (paymentMethod == PaymentType.CREDIT_IN_TAXI.type) {
            gone(paymentMethodDataTv)
            paymentTypeTv.text = getString(R.string.payment_method_credit_in_taxi)
            paymentTypeIv.setImageResource(R.drawable.ic_credit_in_taxi)
        } else if (paymentMethod == PaymentType.PAY_PAL.type) {
            visible(paymentMethodDataTv)
            paymentTypeTv.text = getString(R.string.payment_method_pay_pal)
            paymentMethodDataTv.text = payPalEmail
            paymentTypeIv.setImageResource(R.drawable.ic_pay_pal)
        } else if (paymentMethod == PaymentType.SUBSCRIBER.type) {
            // Subscriber trips never offer the checkbox, whatever the check above decided, and
            // show the subscriber's email, name and ids instead of card or account data.
            gone(requestCb)
            requestCb.visibility = View.GONE
            visible(paymentMethodDataTv)
            visible(paymentEmailTv)
            paymentEmailTv.text = subscriberEmail
            paymentTypeTv.text = subscriberName
            paymentMethodDataTv.text = String.format(getString(R.string.format_subscriber_id_user_id), subscriberId, subscriberUserId)
            paymentTypeIv.setImageResource(R.drawable.ic_subscriber)
        } else if (paymentMethod == PaymentType.CREDIT_CARD.type) {
            visible(paymentMethodDataTv)
            if (paymentLastThreeNumbers.isNullOrEmpty() || cardBrand.isNullOrEmpty()){
                // Fall back to the card stored for the user when the intent lacks card data
                if (paymentId != null){
                    // Scans the stored user's saved cards for the one whose id matches the trip's
                    // paymentId; with no user, no cards or no match, the data view stays visible
                    // with whatever text it already had.
                    val user = LocalStorage.getUser()
                    user?.creditCardsInfo?.forEach { creditCardInfo ->
                        if (creditCardInfo.id == paymentId){
                            paymentMethodDataTv.text = String.format(getString(R.string.format_cc), creditCardInfo.data?.cardNumberLastThreeDigits)
                            creditCardInfo.data?.cardBrand?.let { cardBrand ->
                                val cardBrandWithoutSpaces = cardBrand.replace(" ", "")
                                val cardBrandWithoutUnderscore = cardBrandWithoutSpaces.replace(" ", "")
                                paymentTypeTv.text = cardBrandWithoutUnderscore
                                paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(cardBrandWithoutUnderscore))
                            }
                        }
                    }
                }
            }
            else {
                // Card data came with the intent or was re-read from it after the fetch; spaces
                // are stripped from the brand before it is shown and mapped to an icon, so "VISA
                // ELECTRON" becomes "VISAELECTRON".
                paymentMethodDataTv.text = String.format(getString(R.string.format_cc), paymentLastThreeNumbers)
                cardBrand?.let {
                    val cardBrandWithoutSpaces = it.replace(" ", "")
                    paymentTypeTv.text = cardBrandWithoutSpaces
                    paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(cardBrandWithoutSpaces))
                }
            }
        }

    }

    // Passes only the trip id and driver name on to rating.
    private fun navigateToRatingScreen(){
        val bundle = Bundle()
        bundle.putString("tripId", tripId)
        bundle.putString("driverName", driverName)
        navigateToWithFinish(RatingActivity::class.java, bundle)
    }

    private fun navigateToRequestInvoice(){
        val bundle = Bundle()
        bundle.putBoolean("actionRequestInvoice", true)
        // The actionRequestInvoice flag and the RC_INVOICE request code tie the tax profile list's
        // result back to onActivityResult.
        navigateToWithResult(TaxProfileListActivity::class.java, bundle, Constant.RC_INVOICE)
    }

    // Runs after createInvoice succeeds; the service id is put into the message, and rating opens
    // only when the dialog's action is tapped.
    override fun onCreatingInvoiceSuccess(serviceId: String?) {
        val message = String.format(getString(R.string.msg_invoice_created), serviceId)
        DialogUtils.showDialogWithAction(this, message, object : ConfirmationDialogListener {
            override fun onClick() {
                navigateToRatingScreen()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, ">onActivityResult -> $resultCode")
        // Only an OK result for RC_INVOICE is handled; any other result leaves the user here with
        // the checkbox still set, so Continue opens the list again.
        if(resultCode == Activity.RESULT_OK && requestCode == Constant.RC_INVOICE){
            // The result carries the chosen tax data as a JSON string under "taxData"; an
            // analytics event is logged before the invoice is requested for the current trip.
            val taxData = Gson().fromJson(getDataResult(data!!)!!.getString("taxData"), TaxData::class.java)
            val analyticsInstance = FirebaseAnalytics.getInstance(this)
            AnalyticsUtils.addEventToAnalytics(analyticsInstance, FirebaseAnalyticsMethodValue.REQUEST_INVOICE_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_REQUEST_INVOICE.key)
            createInvoicePresenter.createInvoice(tripId!!, taxData)
        }
    }

    // Fetched details overwrite the intent values for id, price, currency, driver and payment,
    // then the view is redrawn.
    override fun onGettingTripDetailsSuccess(tripDetails: TripDetails) {
        tripId = tripDetails.id
        // Two decimals in the default locale, so 12.5 becomes "12.50", or "12,50" under a locale
        // that uses a decimal comma.
        finalPrice = String.format("%.2f", tripDetails.finalPrice)
        currencySymbol = tripDetails.currency
        currencyIso = tripDetails.currencyIso
        driverName = tripDetails.taxiDriverName
        paymentMethod = tripDetails.paymentMethod
        paymentId = tripDetails.paymentId

        // Subscriber ids come from the details, while subscriberName and subscriberEmail keep
        // their intent values.
        if (paymentMethod == PaymentType.SUBSCRIBER.type){
            subscriberId = tripDetails.subscriberId
            subscriberUserId = tripDetails.subscriberUserId
        }
        else {
            if (paymentMethod == PaymentType.PAY_PAL.type) {
                // PayPal email and card digits and brand are not taken from the details but
                // re-read from the current intent, which onNewIntent replaces via setIntent.
                payPalEmail = intent?.getStringExtra("payPalEmail")
            } else if (paymentMethod == PaymentType.CREDIT_IN_TAXI.type) {
                // No extra payment data for payment in the taxi
            } else if (paymentMethod == PaymentType.CREDIT_CARD.type) {
                paymentLastThreeNumbers = intent?.getStringExtra("paymentLastThreeNumbers")
                cardBrand = intent?.getStringExtra("cardBrand")
            }
        }

        updateView()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later intent reads, including those in
        // onGettingTripDetailsSuccess, see the new extras.
        setIntent(intent)
        // A different trip id relaunches this screen with only the new tripId in the extras and
        // finishes this instance; when the new intent has no tripId the elvis return exits and the
        // current screen stays as it is.
        if (intent?.getStringExtra("tripId") != tripId){
            // A different trip
            val extras = HashMap<String, String>()
            extras["tripId"] = intent?.getStringExtra("tripId") ?: return
            navigateToWithIntentExtras(ArrivalActivity::class.java, extras)
            hideKeyboard(this)
            finish()
        }
        else {
            // The same trip refreshes in place: details are fetched again and the intent extras
            // re-read.
            tripId = intent?.getStringExtra("tripId")
            Log.d(TAG, ">>>Initiate 'onNewIntent' Get Trip Details -> tripId = $tripId")
            tripId?.let { mPresenter.getTripDetails(it) }
            getDataFromIntent()
        }
    }
}
