package es.torsator.pidetaxi.screens.main

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AreaConfig
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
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
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.payments.unpaid_trips_listing.UnpaidTripsListActivity
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CallUtils
import es.torsator.pidetaxi.utils.LocationUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.invisible
import es.torsator.pidetaxi.utils.extensions.visible

class MainActivity : BaseActivity<MainContract.View?, MainPresenter?>(), MainContract.View, CompaniesContract.View,
    UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View, OnPaymentMethodSelection,
    OnPreferencesSelection, NoteDialogListener, LocationCommunicator, OnAddPromoClickListener,
    OnActivatePromoClickListener, FavoriteContract.View, OnFavoriteNameEnteredListener,
    OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener, OnAddNumberOfPassengersAndBagsClickListener,
    InProgressTripsContract.View {
    private val TAG = MainActivity::class.java.simpleName

    private var tripPickupAddress: Address? = null
    private var company: Company? = null
    private var tripPaymentMethod: String? = null
    private var tripNumberOfBags: Int? = null
    /**
     * Decides whether the ride-now button books the trip or only resolves the company for the
     * pickup point.
     */
    private var isPickUpConfirmed = false
    /**
     * Null means the passenger count has not been decided yet; only false marks it as missing when
     * booking.
     */
    private var hasInsertedPassengers: Boolean? = null
    private var canScheduleTrip: Boolean? = null
    private var companyId: String? = null
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null
    private var zoneConfig: ZoneConfig? = null

    private fun init() {
        getMapFragment().setLocationCommunicator(this)

        // Request code 4 searches the destination, 3 the pickup location
        findViewById<CardView>(R.id.cvDestination).setOnClickListener {
            val oldDestination = findViewById<TextView>(R.id.tvCurrentdest).text.toString()
            navigateToSearchScreen(oldDestination, 4)
        }

        findViewById<RelativeLayout>(R.id.rlMyLocation).setOnClickListener {
            val oldLocation = findViewById<TextView>(R.id.tvCurrentLocation).text.toString()
            navigateToSearchScreen(oldLocation, 3)
        }

        findViewById<RelativeLayout>(R.id.rlDestinationLocation).setOnClickListener {
            val oldDestination = findViewById<TextView>(R.id.tvDestinationLocation).text.toString()
            navigateToSearchScreen(oldDestination, 4)
        }

        findViewById<CardView>(R.id.cvSideMenuButton).setOnClickListener { openDrawer() }

        findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).setOnClickListener { navigateTo(UnpaidTripsListActivity::class.java) }

        findViewById<CardView>(R.id.cvBackButton).setOnClickListener { triggerMethodTripNotConfirmedAndReset() }

        findViewById<AppCompatButton>(R.id.btnRideNow).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.RIDE_NOW_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_BOOKING.key)
            FirebaseCrashlytics.getInstance().log("")
            // The button has two stages: until the pickup is confirmed, a tap only resolves the
            // company for the pickup point; booking checks run only after confirmation.
            if (isPickUpConfirmed) run {
                if (areaConfig.canBookTrip) {
                    when {
                        // The max-price check comes before the fixed-price check, but only the
                        // checked radio button can match, so at most one payment dialog appears.
                        !isPaymentMethodSelectedAllowed(AgreedPriceTypes.MAX_PRICE, tripPaymentMethod)
                                && findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked -> showPaymentsSupportedByMaxPriceDialog()
                        !isPaymentMethodSelectedAllowed(AgreedPriceTypes.FIXED_PRICE, tripPaymentMethod)
                                && findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked -> showPaymentsSupportedByFixedPriceDialog()
                        else -> {
                            // Bags are required only for fixed or max price, when the zone marks
                            // them mandatory and none have been entered; a taxi-meter trip never
                            // needs them here.
                            val passengerCountIsRequired = (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked || findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked)
                                    && zoneConfig?.isBagsMandatory == true && tripNumberOfBags == null
                            // Only an explicit false counts as missing; while the flag is still
                            // null, the passenger requirement does not block booking.
                            val passengerNumberIsMissing = zoneConfig?.isPassengersMandatory == true && hasInsertedPassengers == false
                            if (passengerCountIsRequired || passengerNumberIsMissing) {
                                // One dialog covers both cases, and it receives the zone flags so
                                // it can ask only for the values the zone marks mandatory.
                                showAddNumberOfPassengersAndBagsDialog(zoneConfig?.isBagsMandatory, zoneConfig?.isPassengersMandatory)
                            } else {
                                handleCreateTrip()
                            }
                        }
                    }
                } else {
                    showMessage(R.string.msg_booking_not_available)
                }
            } else tripPickupAddress?.let { getCompany(it.location!!.latitude!!, it.location!!.longitude!!, companyId) }
        }

        findViewById<CardView>(R.id.bLocation).setOnClickListener {
            if (LocationUtils.checkIfGPSEnabled(this@MainActivity)) {
                getMapFragment().getMyLocation()
            }
        }

        findViewById<ImageView>(R.id.ivCalender).setOnClickListener {
            // Scheduling needs both the area setting and the local flag; the flag must be true, so
            // null blocks it just as false does.
            if (areaConfig.canScheduleTrip && canScheduleTrip == true) {
                showDateTimePicker()
            } else showMessage(R.string.msg_scheduling_not_available)
        }

        // Editing an existing schedule opens the picker without re-checking whether scheduling is
        // allowed.
        findViewById<TextView>(R.id.tvEditSchedule).setOnClickListener { showDateTimePicker() }

        findViewById<PideTaxiTextView>(R.id.tvAddPromo).setOnClickListener { showAddPromoDialog() }

        findViewById<PideTaxiTextView>(R.id.tvActivatePromo).setOnClickListener { showActivatePromoDialog() }

        findViewById<ImageView>(R.id.ivClearDestinationAddress).setOnClickListener {
            clearDestination()
            findViewById<ImageView>(R.id.ivClearDestinationAddress).invisible()
        }

        findViewById<AppCompatButton>(R.id.btnBookScheduled).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.SCHEDULE_TRIP_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_BOOKING.key)
            // Unlike the ride-now path, scheduled booking skips the pickup confirmation and
            // passenger or bag checks, and does nothing with no message when booking is disabled
            // for the area.
            if (areaConfig.canBookTrip) {
                when {
                    !isPaymentMethodSelectedAllowed(AgreedPriceTypes.MAX_PRICE, tripPaymentMethod) && findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked -> showPaymentsSupportedByMaxPriceDialog()
                    !isPaymentMethodSelectedAllowed(AgreedPriceTypes.FIXED_PRICE, tripPaymentMethod) && findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked -> showPaymentsSupportedByFixedPriceDialog()
                    else -> handleCreateTrip()
                }
            }
        }

        findViewById<ImageView>(R.id.ivResetScheduledTrip).setOnClickListener { triggerMethodTripNotConfirmedAndReset() }

        findViewById<ImageView>(R.id.ivAddToFavorite).setOnClickListener {
            createFavorite()
        }

        findViewById<ImageView>(R.id.ivRemoveFromFavorite).setOnClickListener { }

        findViewById<ImageButton>(R.id.ibCall).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.CONFIRM_PICKUP_COMPANY_CALL_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_COMPANY_CALL.key)
            CallUtils.initateCallingSequence(company?.companyData?.phone, this@MainActivity)
        }

        // The tolls selector is hidden on every change and shown again only for max price, so it
        // never stays visible after switching to another price type.
        findViewById<RadioGroup>(R.id.rgTypeOfPrice).setOnCheckedChangeListener { _, checkedId ->
            findViewById<CardView>(R.id.cvTollsSelector).gone()
            when (checkedId) {
                findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).id -> {
                    initiatePriceTypeCall(AgreedPriceTypes.FIXED_PRICE)
                }
                findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).id -> {
                    hideViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
                    findViewById<CardView>(R.id.cvTollsSelector).visible()
                    initiatePriceTypeCall(AgreedPriceTypes.MAX_PRICE)
                }
                else -> {
                    // Taxi meter falls through to this branch; the promo layout is refreshed only
                    // when no promo has been activated yet.
                    if (findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility != View.VISIBLE) {
                        updatePromoLayout()
                    }
                }
            }
        }

        // Any change of tolls option re-runs the max-price check, since tolls are only offered
        // with max price.
        findViewById<RadioGroup>(R.id.rgTollsSelector).setOnCheckedChangeListener { _, _ ->
            initiatePriceTypeCall(AgreedPriceTypes.MAX_PRICE)
        }

        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).setOnClickListener {
            updatePromoLayout()
            hideViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
            // The estimate is fetched once and reused afterwards; clearing this response forces a
            // new request on the next taxi-meter tap.
            if (taxiMeterEstimateResponse == null) {
                Log.d(TAG, ">>> Estimate taxiMeterEstimateResponse == null!!")
                estimate()
            } else {
                onEstimateSuccess(taxiMeterEstimateResponse!!)
            }
        }

        findViewById<RelativeLayout>(R.id.layoutPassengersNumber).setOnClickListener { showAddNumberOfPassengersDialog() }

        findViewById<RelativeLayout>(R.id.layoutBagsNumber).setOnClickListener { showAddNumberOfBagsDialog() }

        handlePaymentSelection()

        handleOptionsSelection()
    }

    /**
     * Refreshes the promo layout first, then runs the conditions for the price type. If the type
     * is not allowed, it falls back to taxi meter with the default tolls option.
     */
    private fun initiatePriceTypeCall(agreedPriceType: AgreedPriceTypes) {
        updatePromoLayout()
        if (isPriceTypeAllowed(agreedPriceType)) checkIfPriceTypeConditionsAreMet(agreedPriceType)
        else {
            // Setting these radio buttons fires the listeners above again, this time with the
            // taxi-meter id, so the promo layout gets another refresh.
            findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
            findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
            // The fixed-price dialog is shown even when max price was the type that got rejected.
            showPaymentsSupportedByFixedPriceDialog()
        }
    }

    /**
     * Read in the booking and scheduling listeners, so it must be assigned before the user can tap
     * them, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var areaConfig: AreaConfig
}
