package es.torsator.pidetaxi.screens.main

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AreaConfig
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSPresenter
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesDialog
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.CallUtils
import es.torsator.pidetaxi.utils.DeviceUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.invisible
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LocaleManager

class MainActivity :
    BaseActivity<MainContract.View, MainPresenter>(),
    MainContract.View,
    CompaniesContract.View,
    UserInfoMainContract.View,
    RegisterFCMContract.View,
    RegisterHMSContract.View,
    OnPaymentMethodSelection,
    OnPreferencesSelection,
    NoteDialogListener,
    LocationCommunicator,
    OnAddPromoClickListener,
    OnActivatePromoClickListener,
    FavoriteContract.View,
    OnFavoriteNameEnteredListener,
    OnStreetNameEnteredListener,
    OnAddNumberOfPassengersClickListener,
    OnAddNumberOfPassengersAndBagsClickListener,
    InProgressTripsContract.View {

    // region Variables
    private val TAG = MainActivity::class.java.simpleName

    // region - Companies Variables
    private var companyId: String? = null
    private var hasCalculator: Boolean? = null
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var previousDestination: Address? = null
    // endregion

    // region - Preferences Variables
    private var vehiclePreferences: List<Preference>? = null
    // endregion

    // region - Payments Variables
    private var tripPaymentMethod: String? = null
    private var subscriberPaymentMethod: String? = null
    private var isDestinationMandatory: Boolean? = null

    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null

    private var selectedVehiclePreferences: List<Preference>? = null
    private var paymentMethods: List<PaymentMethod>? = null
    // endregion

    // region - Note Variables
    private var pickUpNote: String? = null
    // endregion

    // region - Firebase Variables
    private lateinit var registerFCMPresenter: RegisterFCMPresenter
    private lateinit var registerHMSPresenter: RegisterHMSPresenter
    private var gotUserInfo = false
    private var company: Company? = null
    // endregion

    // region - Location Variables
    private var promo: Promo? = null
    private var tripPromoId: String? = null
    private var scheduleTimeMilliseconds: Long? = null
    private var isScheduledTrip = false
    private var canScheduleTrip: Boolean? = null
    private var denySimultaneousTrips: Boolean? = null
    // endregion

    // region - Subscriber Variables
    private var hasSubscriberAccounts = false
    private lateinit var subscribeRulesPresenter: SubscriberRulesPresenter
    private var subscriberInfo: SubscriberDataAccount? = null
    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var tripSubscriberPassword: String? = null
    private var tripSubscriberConfig: SubscriberConfig? = null
    // endregion

    // region - Google Place API Variables
    private var isGooglePopularPlace = false
    // endregion

    // region - Area Config Variables
    private lateinit var areaConfig: AreaConfig
    private var zoneConfig: ZoneConfig? = null
    private var paymentBottomSheetWasShown = false
    // endregion

    // region - Passes
    private var hasInsertedPassengers: Boolean? = null
    // endregion

    private fun handleCreateTrip() {
        Log.d(TAG, ">>> Handle Create Trip! tripPaymentMethod:${this.tripPaymentMethod}")
        // Cleared at the start of every attempt, so a value from an earlier attempt does not carry
        // over.
        hasInsertedPassengers = false
        when (tripPaymentMethod) {
            // With no payment method chosen, the bottom sheet is shown and no trip is created on
            // this call.
            null -> {
                showPaymentMethodBottomSheet()
            }
            PaymentType.SUBSCRIBER.type -> {
                subscriberInfo?.let {
                    // A subscriber whose rules require an address can book only once a destination
                    // is set; otherwise a message is shown and no trip is created.
                    if (!subscribeRulesPresenter.isSubscriberRuleToAddressRequired(it.rules) || tripDestinationAddress != null) {
                        // When rules exist but no config has been chosen yet, the user goes
                        // through SubscriberRulesDialog, and the trip is then created from its
                        // onContinue callback instead of here.
                        if (!subscribeRulesPresenter.isSubscriberRulesNotNull(it.rules) || tripSubscriberConfig != null) {
                            validateStreetNameAndCreateTrip()
                        } else {
                            // Both !! assume subscriberInfo is non-null, which the enclosing let
                            // guarantees, and that a subscriber account was already selected.
                            SubscriberRulesDialog(this, subscriberInfo!!, selectedSubscriberAccount!!, subscriberRulesDialogListener).show()
                        }
                    } else {
                        showMessage(R.string.msg_destination_address_is_required)
                    }
                } ?: showMessage(R.string.msg_subscriber_info_not_found)
            }
            else -> {
                validateStreetNameAndCreateTrip()
            }
        }
    }

    private val subscriberRulesDialogListener =
        object : SubscriberRulesDialog.SubscriberRulesDialogListener {
            override fun onContinue(newSubscriberSelection: SubscriberDataAccount) {
                selectedSubscriberAccount = newSubscriberSelection
                // This calls createTrip directly. The other branches go through
                // validateStreetNameAndCreateTrip first.
                createTrip()
            }
        }

    private fun getDataFromCompany(company: Company) {
        companyId = company.id
        this.company = company
        hasCalculator = company.hasCalculator
        canScheduleTrip = company.canScheduleTrip
        denySimultaneousTrips = company.denySimultaneousTrips
        isDestinationMandatory = company.isDestinationMandatory

        // The invoicing flag is written only when the company supplies one; otherwise the
        // previously stored value stays.
        LocaleManager(this).apply {
            company.canIssueInvoicing?.let {
                this.setCanIssueInvoicing(it)
            }
        }

        // Paymentmethods & Preferences
        paymentMethods = company.paymentMethods

        // When the company has no preferences, this stays null rather than becoming an empty list.
        vehiclePreferences =
            company.preferences?.let { getMPresenter().filterVehiclePreferences(it) }

        // Promo
        promo = getMPresenter().getPromoFromCompany(company = company)
        Log.d(TAG, ">>> promo => $promo")
        // Call
        CallUtils.changeVisibilityOfCallImageViewBasedOnPhone(
            findViewById<View>(R.id.rlCallButton), company.companyData?.phone)
        // The calendar icon shows only when both the area and the company allow scheduling, and a
        // null company flag counts as not allowed. areaConfig is lateinit, so this throws if no
        // company response has assigned it yet.
        if (areaConfig.canScheduleTrip && canScheduleTrip == true) {
            findViewById<ImageView>(R.id.ivCalender).visible()
        } else {
            findViewById<ImageView>(R.id.ivCalender).gone()
        }
    }

    /**
     * Enable / disable the payment options button(s)
     */
    private fun enablePaymentOptionsButtons(enable: Boolean) {
        findViewById<LinearLayout>(R.id.paymentLayout).isEnabled = enable
        // Enable tvOptions
        findViewById<Button>(R.id.tvOptions).isEnabled = true
    }

    /**
     * Enable / disable the "Ride Now" button
     */
    private fun updateInputs() {
        // Riding needs a company and a pickup. A destination is also needed when the company marks
        // it mandatory, and null is treated as not mandatory.
        if (company?.id != null && tripPickupAddress != null) {
            if (isDestinationMandatory == true && tripDestinationAddress == null) {
                findViewById<AppCompatButton>(R.id.btnRideNow).disable()
            } else {
                findViewById<AppCompatButton>(R.id.btnRideNow).enable()
            }
        } else {
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
        }
    }

    private fun updatePromoLayout() {
        Log.d(TAG, ">> Update tripPaymentMethod -> ${tripPaymentMethod}")
        Log.d(TAG, ">> Update PaymentType -> ${PaymentType.CREDIT_CARD.type}")
        Log.d(TAG, ">> Update promo -> ${promo}")
        // Promo views appear only for card payments: a promo with a code shows tvAddPromo, and one
        // without a code shows tvActivatePromo.
        val creditCardPayment = tripPaymentMethod == PaymentType.CREDIT_CARD.type
        promo?.let {
            if (creditCardPayment) {
                if (it.code != null) {
                    hidePromoViews()
                    findViewById<PideTaxiTextView>(R.id.tvAddPromo).visible()
                } else {
                    hidePromoViews()
                    findViewById<PideTaxiTextView>(R.id.tvActivatePromo).visible()
                }
            } else {
                hidePromoViews()
            }
        } ?: run { if (!creditCardPayment) hidePromoViews() }
    }

    /**
     * Resets per-trip selections only. The pickup and destination addresses, company, promo and
     * configs are kept.
     */
    private fun clearAllData() {
        companyId = null
        tripPaymentMethod = null
        selectedVehiclePreferences = null
        selectedCreditCard = null
        selectedPayPalAccount = null
        selectedSubscriberAccount = null
        vehiclePreferences = null
        paymentMethods = null
        tripPromoId = null
        pickUpNote = null
        scheduleTimeMilliseconds = null
        isScheduledTrip = false
        tripSubscriberId = null
        tripSubscriberUserId = null
        tripSubscriberPassword = null
        tripSubscriberConfig = null
        subscriberInfo = null
        isGooglePopularPlace = false
        previousDestination = null
    }

    private fun clearDestination() {
        tripDestinationAddress = null
        findViewById<TextView>(R.id.tvDestinationLocation).text = ""
        findViewById<CardView>(R.id.cvDestination).visible()
        findViewById<ImageView>(R.id.ivClearDestinationAddress).invisible()
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<RelativeLayout>(R.id.rlDestinationLocation).gone()

        hideTripCalculator()

        // Taximeter and tolls go back to their default choices together with the destination.
        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
        findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true

        // After the destination is removed, the button is off only when a destination is mandatory
        // and a pickup is already set.
        if (isDestinationMandatory == true && tripPickupAddress != null) {
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
        } else {
            findViewById<AppCompatButton>(R.id.btnRideNow).enable()
        }

        // Removes the marker so the map matches the cleared destination.
        getMapFragment().removeDestinationMarker()
    }

    private fun clearPromo() {
        hidePromoViews()

        tripPromoId = null
    }

    // region : Firebase Push Notificationregister

    override fun onRegisterFCMSuccess() {
        registerFCMPresenter.saveRegisteredForFCM(true)
    }

    // endregion

    // region: Firebase Push Notification unregister

    override fun onDeRegisterSuccess() {
        if (DeviceUtils.isGoogleAvailable()) {
            registerFCMPresenter.saveRegisteredForFCM(true)
        } else {
            registerHMSPresenter.saveRegisteredForHMS(true)
        }
    }
    // endregion

    // region: Huawei Push Notification Register

    override fun onRegisterHMSSuccess() {
        registerHMSPresenter.saveRegisteredForHMS(true)
    }
    // endregion

    // region: User result
    override fun onGettingUserInfoSuccess(userResponse: UserResponse) {
        // The safe call skips the name when the view is absent; the email view below is read
        // without such a check.
        findViewById<PideTaxiTextView>(R.id.userNameTv)?.let {
            val nameFormat = getString(R.string.format_nav_menu_user_name)
            val fullName =
                String.format(nameFormat, userResponse.user.firstName, userResponse.user.lastName)
            it.text = fullName
        }

        userResponse.user.email?.let {
            findViewById<PideTaxiTextView>(R.id.userEmailTv).text = it
        } ?: run {
            findViewById<PideTaxiTextView>(R.id.userEmailTv).text = ""
        }

        gotUserInfo = true

        // Null when the user's payment methods do not include the subscriber type.
        subscriberPaymentMethod = userResponse.user.paymentMethods.find {
            it == PaymentType.SUBSCRIBER.type
        }
        // A null list and an empty list both mean no subscriber accounts.
        hasSubscriberAccounts = !userResponse.user.subscriberData.isNullOrEmpty()

        // Reopens the payment sheet once user data has arrived, if it had been shown before.
        checkIfPaymentBottomSheetWasOpened()
    }

    private fun checkIfPaymentBottomSheetWasOpened() {
        if (paymentBottomSheetWasShown) {
            // Compares the shown label with the localized confirm-pickup text. The sheet is
            // reopened only when the button is showing something else.
            if (!findViewById<TextView>(R.id.btnRideNow).text.toString()
                    .equals(getString(R.string.btn_confirm_pickup))
            ) {
                showPaymentMethodBottomSheet()
            }
        }
    }
    // endregion

    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {
        Log.d(TAG, ">>>OnGettingCompanySuccess => $companyResponse")
        // Loading is shown through the companies presenter's view and hidden on both paths at the
        // end.
        getCompaniesPresenter().getMView()?.showLoading()

        val company = companyResponse.company

        // areaConfig is assigned only when the response carries one; otherwise the earlier value
        // is kept. It must be set before getDataFromCompany reads it below.
        companyResponse.areaConfig?.let {
            areaConfig = it
        }

        companyResponse.zoneConfig?.let {
            zoneConfig = it
            Log.d(TAG, ">>> zoneConfig - $zoneConfig")
        }

        // With no company, the ride button and payment options keep their previous state, and only
        // the final hideLoading runs.
        if (company == null) {
            showError(R.string.msg_no_company_found)
        } else {
            // getDataFromCompany must run before updateInputs and updatePromoLayout, because both
            // read the fields it sets (company, isDestinationMandatory, promo).
            pickupLocationConfirmed()
            getDataFromCompany(company = company)

            // The button is disabled first, so it stays off unless updateInputs re-enables it from
            // the new company and addresses.
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
            initDefaultPaymentMethod()
            updateInputs()
            updatePromoLayout()
            enablePaymentOptionsButtons(true)

            getMPresenter().getMView()?.hideLoading()
        }

        getCompaniesPresenter().getMView()?.hideLoading()

    }
}
