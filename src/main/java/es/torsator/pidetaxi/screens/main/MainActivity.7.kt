package es.torsator.pidetaxi.screens.main

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.payBeforeTracking.PayBeforeTrackingActivity
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.payments.utils.CardBrand
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.storage.LocalStorage
import org.m0skit0.android.mapswrapper.CommonMap

class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View, CompaniesContract.View,
        UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View, OnPaymentMethodSelection,
        OnPreferencesSelection, NoteDialogListener, LocationCommunicator, OnAddPromoClickListener,
        OnActivatePromoClickListener, FavoriteContract.View, OnFavoriteNameEnteredListener,
        OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener, OnAddNumberOfPassengersAndBagsClickListener,
        InProgressTripsContract.View {

    private val TAG: String = MainActivity::class.java.simpleName

    private var company: Company? = null

    private var gotAppSettings: Boolean = false

    private var isAppSubscriberSupported: Boolean = false

    private var isScheduledTrip: Boolean = false

    private var map: CommonMap? = null

    private var paymentBottomSheetWasShown: Boolean = false

    private var paymentMethods: List<PaymentMethod>? = null

    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null
    private var selectedVehiclePreferences: List<Preference>? = null
    private var subscriberInfo: SubscriberDataAccount? = null

    private var zoneConfig: ZoneConfig? = null

    //Trip info
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var tripPaymentMethod: String? = null
    private var tripPaymentCardBrand: String? = null
    private var tripPaymentLastThreeNumbers: String? = null
    private var tripUserPayPalEmail: String? = null
    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var tripSubscriberPassword: String? = null
    private var tripSubscriberConfig: SubscriberConfig? = null
    private var isTripPrepaid: Boolean? = null

    private var subscribeRulesPresenter: SubscriberRulesPresenter? = null

    private var pickUpNote: String? = null

    override fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse) {
        // Settings are saved before the update dialog is shown, so they are stored even when the
        // user is told to update.
        LocalStorage.saveAppSettings(appSettingsResponse)
        Log.d(TAG, ">>>onGettingAppSettingsSucces - $appSettingsResponse")
        Log.d(TAG, ">>>onGettingAppSettingsSucces - ${appSettingsResponse.updateApp}")

        if(appSettingsResponse.updateApp == true) {
            showDialog(getString(R.string.error_version_new))
        }
        gotAppSettings = true

        // Subscriber payment is offered only if the server's settings list it. This is
        // recalculated on each settings response.
        isAppSubscriberSupported = appSettingsResponse.paymentMethods.any { it == PaymentType.SUBSCRIBER.type }

    }

    override fun onPaymentMethodSelected(
        paymentType: PaymentType,
        creditCardInfo: CreditCardInfo?,
        payPalInfo: PayPalInfo?,
        subscriberAccount: SubscriberDataAccount?
    ) {
        // Every field from a previous selection is cleared first, so switching method never leaves
        // stale card, PayPal or subscriber data in the trip request.
        selectedCreditCard = null
        selectedPayPalAccount = null
        selectedSubscriberAccount = null
        tripPaymentMethod = paymentType.type
        tripPaymentCardBrand = null
        tripPaymentLastThreeNumbers = null
        tripUserPayPalEmail = null
        tripSubscriberId = null
        tripSubscriberUserId = null
        tripSubscriberPassword = null
        tripSubscriberConfig = null
        subscriberInfo = null
        // If the current agreed-price type is not allowed for the new payment method, the choice
        // falls back to taxi meter with tolls and tells the user why. callOnClick runs the meter
        // button's click handling before the checked states are forced.
        if (findViewById<CardView>(R.id.cvTripCalculcatorType).visibility == View.VISIBLE) {
            if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked &&
                !isPriceTypeAllowed(AgreedPriceTypes.FIXED_PRICE)
            ) {
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).callOnClick()
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
                showPaymentsSupportedByFixedPriceDialog()
            }
            // This runs after the fixed-price check on purpose. Only one of the two price radios
            // is checked, so at most one fallback dialog appears.
            if (findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked &&
                !isPriceTypeAllowed(AgreedPriceTypes.MAX_PRICE)
            ) {
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).callOnClick()
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
                showPaymentsSupportedByMaxPriceDialog()
            }
        }

        initPaymentLayout(false)
        when (paymentType) {
            PaymentType.CASH -> {
                // Promo is cleared here and again below for every method, so the cash path clears
                // it twice.
                initCashPaymentMethod()
                clearPromo()
            }
            PaymentType.CREDIT_CARD -> {
                selectedCreditCard = creditCardInfo
                tripPaymentLastThreeNumbers = creditCardInfo?.data?.cardNumberLastThreeDigits
                tripPaymentCardBrand = creditCardInfo?.data?.cardBrand
                findViewById<TextView>(R.id.tvPayment).text = creditCardInfo?.data?.cardType
                findViewById<TextView>(R.id.tvData).text =
                    String.format(
                        getString(R.string.format_payment_method_cc),
                        creditCardInfo?.data?.cardNumberLastThreeDigits
                    )
                // Spaces are removed so a brand such as "AMERICAN EXPRESS" matches the enum name
                // AMERICANEXPRESS. A brand outside these five leaves the previous icon in place.
                // Throws if the card or its brand is null.
                when (selectedCreditCard?.data?.cardBrand!!.replace(" ", "")) {
                    CardBrand.VISA.name -> {
                        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_visa)
                        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_visa)
                    }
                    CardBrand.MASTERCARD.name -> {
                        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_mastercard)
                        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_mastercard)
                    }
                    CardBrand.AMERICANEXPRESS.name -> {
                        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_american_express)
                        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_american_express)
                    }
                    CardBrand.JCB.name -> {
                        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_jcb)
                        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_jcb)
                    }
                    CardBrand.DISCOVER.name -> {
                        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_discover)
                        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_discover)
                    }
                }
            }
            PaymentType.PAY_PAL -> {
                selectedPayPalAccount = payPalInfo
                tripUserPayPalEmail = payPalInfo?.data?.payer?.payerInfo?.email
                // PaymentUtils looks up the label from tripPaymentMethod, which was set from
                // paymentType above, so the !! cannot fail at this point.
                findViewById<TextView>(R.id.tvPayment).text = getString(PaymentUtils.getPaymentTextResId(tripPaymentMethod!!))
                findViewById<TextView>(R.id.tvData).text = tripUserPayPalEmail
                findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_pay_pal)
                findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_paypal)
            }
            PaymentType.CREDIT_IN_TAXI -> {
                findViewById<TextView>(R.id.tvPayment).text = getString(PaymentUtils.getPaymentTextResId(tripPaymentMethod!!))
                findViewById<TextView>(R.id.tvData).text = getString(R.string.currency_euro)
                findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_credit_in_taxi)
                findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_credit_in_taxi)
            }
            PaymentType.SUBSCRIBER -> {
                // When the company has no subscriberInfo, nothing is filled in and the payment row
                // keeps what initPaymentLayout set. subscribeRulesPresenter and subscriberAccount
                // must be non-null here or this throws.
                company?.subscriberInfo?.let { subInfo ->
                    selectedSubscriberAccount = subscriberAccount
                    subscriberInfo = subscribeRulesPresenter!!.getDesiredSubscriberInfo(
                        subInfo,
                        subscriberAccount!!
                    )
                    tripSubscriberId = subscriberAccount.subscriberId
                    tripSubscriberUserId = subscriberAccount.subscriberUserId
                    // The password comes from the resolved subscriberInfo, not from the selected
                    // account, so the rules presenter decides which credentials are sent.
                    tripSubscriberPassword = subscriberInfo?.password
                    findViewById<TextView>(R.id.tvPayment).text = subscriberAccount.subscriberName
                    findViewById<TextView>(R.id.tvData).text = subscriberAccount.subscriberId
                    findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_subscriber)
                    findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_subscriber)
                }
            }
        }
        // This runs after the payment is set, so promo and inputs reflect the new method. The
        // estimate is refreshed only when a tariff is available.
        clearPromo()
        updatePromoLayout()
        updateInputs()
        if (checkTariff() != null) {
            Log.d(TAG, ">>> updatePriceTypeEstimate checkTariff() != null!");
            updatePriceTypeEstimate()
        }
    }

    override fun onPaymentBottomSheetDismissed() {
        paymentBottomSheetWasShown = false
    }

    /**
     * The price is checked against the new preferences before they replace the stored ones, so the
     * check can compare old against new.
     */
    override fun onPreferencesSelected(preferences: List<Preference>?, notes: String) {
        checkForUpdatePriceToShow(preferences)
        selectedVehiclePreferences = preferences
        pickUpNote = notes
    }

    override fun onCreateTripSuccess(tripId: String) {

        hideBackButton()

        // A fixed price paid by credit card may require payment before tracking
        zoneConfig?.paymentMethods!!.forEach { method ->
            if (method.code.equals(PaymentType.CREDIT_CARD.type)) {
                method.agreedPriceTypes.forEach {
                    if (it.name.equals("fixedPrice")) {
                        // Stays null when no credit-card fixedPrice rule exists, and is never
                        // reset here. A value left from an earlier trip carries into the check
                        // below.
                        isTripPrepaid = it.paymentTime.equals("prePayment")
                    }
                }
            }
        }

        // The pay-before-tracking screen is used only when fixed price is chosen, the method is
        // credit card, and the zone marks that price as prePayment. Otherwise the trip goes to
        // tracking, or for scheduled trips just shows a confirmation.
        if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked && tripPaymentMethod.equals(PaymentType.CREDIT_CARD.type) && isTripPrepaid == true) {
            //navigate to Pay Before tracking screen
            val dataForPayBeforeTracking: HashMap<String, String> = HashMap<String, String>()
            dataForPayBeforeTracking.put("tripId", tripId)
            // company and pickup address are serialised even when null, which gives the JSON
            // "null". The other optional values are simply left out when absent.
            dataForPayBeforeTracking.put("company", Gson().toJson(company))
            tripDestinationAddress?.let { dataForPayBeforeTracking.put("destinationAddress", Gson().toJson(it)) }
            tripPaymentMethod?.let { dataForPayBeforeTracking.put("paymentMethod", it) }
            tripPaymentLastThreeNumbers?.let { dataForPayBeforeTracking.put("paymentLastThreeNumbers", it) }
            tripPaymentCardBrand?.let { dataForPayBeforeTracking.put("cardBrand", it) }
            tripUserPayPalEmail?.let { dataForPayBeforeTracking.put("payPalEmail", it) }
            subscriberInfo?.subscriberName?.let { dataForPayBeforeTracking.put("subscriberName", it) }
            // The receiving screen uses only this key to tell where it was opened from; its value
            // just repeats the key.
            dataForPayBeforeTracking["comingFromScreen"] = "comingFromScreen"
            dataForPayBeforeTracking.put("pickupAddress", Gson().toJson(tripPickupAddress))

            navigateToWithIntentExtras(PayBeforeTrackingActivity::class.java, dataForPayBeforeTracking)
        } else if (!isScheduledTrip) {
            navigateToTrackingScreen(tripId)
        } else {
            showMessage(R.string.msg_scheduled_trip_booked_successfully)
        }
        // The booking form is reset and the ride button re-enabled after navigation starts,
        // whichever branch ran.
        resetAllWithCurrentLocation()
        findViewById<AppCompatButton>(R.id.btnRideNow).isClickable = true
        Log.d(TAG, ">> isTripPrepaid -> $isTripPrepaid")
    }


    /**
     * The not-confirmed handling runs before the reset, so it still sees the current trip state.
     */
    private fun triggerMethodTripNotConfirmedAndReset() {
        triggerMethodTripNotConfirmed()
        resetAllWithCurrentLocation()
    }


}
