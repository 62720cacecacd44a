/*
 * Main booking screen: the user picks a pickup point on the map, confirms it to load the company
 * that serves it, and can then add a destination, payment method, preferences, schedule and
 * agreed-price tariff before booking a trip. Clicks and activity results call into the presenters,
 * and their answers come back as the View callbacks implemented here, which write into the many
 * mutable trip fields and update the layout. Those fields are the state shared between callbacks:
 * createTripRequestModel reads them when booking, and clearAllData, clearDestination and resetAll
 * wipe them. A pickup must be confirmed through onGettingCompanySuccess before Ride Now books;
 * estimates are either taximeter estimates or agreed-price estimates cached per payment type,
 * tariff, tolls, subscriber and preferences. A radar subscription shows nearby vehicles while the
 * pickup is unconfirmed, and is stopped on confirmation, on pause and stop, and on a stop-radar
 * broadcast.
 */
package es.torsator.pidetaxi.screens.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.dialogs.TaxiDatePicker
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.AreaConfig
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.entities.VehicleResponse
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
import es.torsator.pidetaxi.hms.MyHMSService
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSPresenter
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.companies.CompaniesPresenter
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.favorite.FavoritePresenter
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoPresenter
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.location.LocationFragment
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.dialog.NoteNoAddressDialog
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.AddNumberOfPassengersDialog
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.AddNumberOfPassengersAndBagsDialog
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.ActivatePromoDialog
import es.torsator.pidetaxi.screens.main.promo_dialog.AddPromoDialog
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.main.radar.RadarLiveData
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.payBeforeTracking.PayBeforeTrackingActivity
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.paymentmethods.PaymentMethodBottomSheet
import es.torsator.pidetaxi.screens.payments.unpaid_trips_listing.UnpaidTripsListActivity
import es.torsator.pidetaxi.screens.payments.utils.CardBrand
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.preferences.PreferencesBottomSheet
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.FavoriteNameBottomSheet
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesDialog
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsPresenter
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CallUtils
import es.torsator.pidetaxi.utils.CurrencyUtils
import es.torsator.pidetaxi.utils.DeviceUtils
import es.torsator.pidetaxi.utils.LocationUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.expand
import es.torsator.pidetaxi.utils.extensions.getDate
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.invisible
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LocaleManager
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_main.*
import org.m0skit0.android.mapswrapper.CommonMap
import org.m0skit0.android.mapswrapper.model.LatLng

/**
 * Implements the contract views of several presenters plus the listener interfaces of its dialogs
 * and bottom sheets, so every asynchronous result and user choice arrives as a callback on this
 * activity; BaseActivity is bound to MainContract.View and MainPresenter, which becomes
 * mPresenter.
 */
class MainActivity :
    BaseActivity<MainContract.View, MainPresenter>(), MainContract.View,
    CompaniesContract.View,
    UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View,
    OnPaymentMethodSelection, OnPreferencesSelection, NoteDialogListener, LocationCommunicator,
    OnAddPromoClickListener, OnActivatePromoClickListener, FavoriteContract.View,
    OnFavoriteNameEnteredListener, OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener,
    OnAddNumberOfPassengersAndBagsClickListener, InProgressTripsContract.View {

    companion object {
        /**
         * Must match the literal codes 3 and 4 that the search click handlers in init pass,
         * because onActivityResult dispatches on these constants; 4 is also the code
         * onRequestPermissionsResult reacts to.
         */
        private const val RC_PICKUP_ADDRESS = 3
        private const val RC_DESTINATION_ADDRESS = 4
    }

    private val TAG = "MainActivity"

    override var toolbarType =
        ToolbarType.NO_TOOLBAR
    /**
     * Created with the activity; estimates, agreed-price estimates, radar subscriptions, app
     * settings and trip creation all go through it, and its results return through the
     * MainContract.View overrides below.
     */
    override var mPresenter: MainPresenter = MainPresenter()
    private lateinit var registerFCMPresenter: RegisterFCMPresenter
    private lateinit var registerHMSPresenter: RegisterHMSPresenter
    lateinit private var inProgressTripsPresenter: InProgressTripsPresenter
    /**
     * Created lazily and attached at the start of onCreate, before any click handler can call
     * getCompany.
     */
    private val companiesPresenter by lazy { CompaniesPresenter() }
    private lateinit var userInfoPresenter: UserInfoPresenter
    private lateinit var favoritePresenter: FavoritePresenter
    /**
     * Assigned only by reinitiateRadar; stopRadar disposes it, and since a disposed
     * CompositeDisposable disposes anything added to it afterwards, a fresh one must be built
     * before each radar restart.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Replaced on every showPaymentMethodBottomSheet call and kept so updateSubscriberInfoList can
     * push new subscriber data into the sheet currently shown.
     */
    private var paymentMethodBottomSheet: PaymentMethodBottomSheet? = null

    /**
     * Set in onMapReady; getVehicles starts no radar subscription while it is still null.
     */
    private var map: CommonMap? = null
    /**
     * Looked up lazily from the layout; first touched in init, which runs after super.onCreate.
     */
    private val mapFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.map) as LocationFragment
    }

    /**
     * Subscriber credentials of the chosen account, filled in onPaymentMethodSelected and copied
     * into the trip request; every payment change and clearAllData set them back to null.
     */
    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var tripSubscriberPassword: String? = null
    private var tripPaymentMethod: String? = null

    /*** Trip Fields ***/
    private var tripPickupAddress: Address? = null
    /**
     * Null until a destination is picked; every estimate needs it, and clearDestination sets it
     * back to null.
     */
    private var tripDestinationAddress: Address? = null

    /**
     * onPaymentMethodSelected nulls all three and then sets at most one, so the request's
     * paymentId has a single source; they are also serialized into the payment sheet to preselect
     * the current choice.
     */
    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null
    /**
     * Last taximeter-style estimate; reused when the taximeter tariff is chosen again or an
     * agreed-price estimate fails, and nulled on each new destination so estimate() asks again.
     */
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null

    /**
     * Null until onCreateTripSuccess reads the zone's payment time for credit-card fixed prices.
     */
    private var isTripPrepaid: Boolean? = null
    private var previousDestination: Address? = null
    /**
     * Prediction details returned by the search screen; getPopularPlaceName shows its main text
     * instead of the map name for popular places.
     */
    private var lastPredictedArea: PredictedArea? = null
    /**
     * Zone rules from the last company response: whether passenger and bag counts are mandatory,
     * and when each payment method's agreed prices are paid.
     */
    private var zoneConfig: ZoneConfig? = null
    private var favoriteSelected: FavoritePlace? = null
    /**
     * Shared singleton instance observed from onCreate; each emission redraws the vehicles on the
     * map.
     */
    private val radarLiveData: RadarLiveData by lazy { RadarLiveData.instance }
    private var radarDisposable: Disposable? = null
    /**
     * Holds TimeZone.getDefault().id, taken in onCreate and sent as the user time zone with
     * estimates and trip requests.
     */
    private var userTimestamp: String? = null
    private var subscriberInfo: SubscriberDataAccount? = null
    private var tripSubscriberConfig: SubscriberConfig? = null
    /**
     * Company preferences after mPresenter.filterVehiclePreferences, offered in
     * PreferencesBottomSheet; selectedVehiclePreferences holds the user's choice.
     */
    private var vehiclePreferences: List<Preference>? = null

    private var paymentMethods: List<PaymentMethod>? = null
    private var selectedVehiclePreferences: List<Preference>? = null
    private var tripPaymentLastThreeNumbers: String? = null
    private var tripPaymentCardBrand: String? = null
    private var tripUserPayPalEmail: String? = null
    /**
     * Route id and agreed price come from the last agreed-price estimate shown;
     * createTripRequestModel sends the price only when a tariff radio is checked.
     */
    private var tripRouteId: Int? = null
    private var tripTollsPrice: Double? = null
    private var tripAgreedPrice: Double? = null
    /**
     * Null means no bag count entered; pickupLocationNotConfirmed and initiateBookingTrip set it
     * back to null, and Ride Now asks for it when bags are mandatory and an agreed-price tariff is
     * checked.
     */
    private var tripNumberOfBags: Int? = null
    /**
     * Set true only in pickupLocationConfirmed and false in pickupLocationNotConfirmed; it
     * switches Ride Now between requesting the company and booking, and stops onResume from
     * restarting the radar.
     */
    private var isPickUpConfirmed = false
    /**
     * Epoch milliseconds of the scheduled pickup; null means an immediate trip, which decides
     * bookingType and the request type of both estimate calls.
     */
    private var scheduleTimeMilliseconds: Long? = null
    private var tripPromoId: String? = null
    /**
     * Decides whether createTrip first checks for trips in progress and whether a successful
     * booking opens tracking or only shows a message.
     */
    private var isScheduledTrip = false
    private var isGooglePopularPlace = false

    /**
     * Zero means unknown: priceTypeEstimate then sends nothing and the fixed-price tariff opens
     * the passengers dialog; pickupLocationNotConfirmed starts each new pickup at 1.
     */
    private var tripNumberOfPassengers: Int = 0
    /**
     * Company flag copied in getDataFromCompany; only true allows scheduling, so null counts as
     * not allowed.
     */
    private var canScheduleTrip: Boolean? = null
    private var isDestinationMandatory: Boolean? = null
    private var subscriberPaymentMethod: String? = null

    /**
     * True from showing the payment sheet until its dismiss callback; onGettingUserInfoSuccess
     * uses it to show the sheet again with fresh data.
     */
    private var paymentBottomSheetWasShown = false
    private var promo: Promo? = null

    /**
     * Both flags must be true before checkTaxiOnTheFlyOption touches the menu; gotUserInfo is
     * cleared on each resume until the user info answer arrives.
     */
    private var gotAppSettings = false
    private var gotUserInfo = false

    /**
     * Survives the later destination pick, which resets isGooglePopularPlace, so the request's
     * pickup building number can still be set to "-" for popular places.
     */
    private var googlePickupLocationIsPopularPlace = false
    /**
     * Registered with LocalBroadcastManager in onResume and unregistered in onPause.
     */
    private val mainReceiver by lazy { MainActivityReceiver() }
    private val stopRadarReceiver by lazy { StopRadarReceiver() }
    private var subscribeRulesPresenter = SubscriberRulesPresenter()
    private var company: Company? = null
    private var companyId: String? = null
    private var pickUpNote: String? = null
    /**
     * Company flag: false collapses the first column of the estimate table, while true or null
     * keep it shown.
     */
    private var hasCalculator: Boolean? = null
    /**
     * Limits estimate() to one pending request; the estimate success and failure callbacks clear
     * it.
     */
    private var taxiMeterEstimateIsBeingCalled: Boolean = false
    /**
     * App-level and company-level subscriber support; together with the user's subscriber method
     * they decide the taxi-on-the-fly menu item.
     */
    private var isAppSubscriberSupported = false
    private var isCompanySubscriberSupported = false
    private var hasSubscriberAccounts = false

    /**
     * Company flag: when true, booking while other trips are in progress shows an error instead of
     * a confirmation.
     */
    private var denySimultaneousTrips: Boolean? = null

    /**
     * Replaced by each company response that carries an area config; its canBookTrip and
     * canScheduleTrip gate the booking buttons and the calendar.
     */
    private var areaConfig = AreaConfig(true, true)

    /**
     * Reset to false on resume and at each booking attempt and set true only by the passengers
     * dialog; with a mandatory passenger count, false makes Ride Now ask for passengers first.
     */
    private var hasInsertedPassengers: Boolean? = null

    /**
     * Agreed-price estimates keyed by PaymentMethods built from payment type, tariff, tolls,
     * subscriber id and preferences; inputs outside the key (destination, passengers, bags,
     * schedule time) replace it with an empty map so older prices are not reused.
     */
    private var priceTypeEstimateResponse: MutableMap<PaymentMethods, PriceTypeEstimateResponse> = HashMap()



    /*** Broadcast Receivers ***/
    inner class MainActivityReceiver : BroadcastReceiver() {
        // Only the scheduled-booking failure action leads to a dialog; the other actions
        // registered in onResume fall through the when with no effect.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "es.torsator.pidetaxi.tripScheduledBookedFailed" -> {
                    showScheduledTripFailed()
                }
            }
        }
    }

    inner class StopRadarReceiver : BroadcastReceiver() {
        /**
         * Lets another component stop the radar through a local broadcast while this screen is
         * resumed.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "es.torsator.pidetaxi.stopRadar" -> {
                    stopRadar()
                }
            }
        }
    }

    /**
     * Second half of the subscriber flow: handleCreateTrip opens SubscriberRulesDialog when the
     * account has rules but no config yet, and this callback stores the filled config and
     * continues with street-name validation, so the built request carries it.
     */
    private val subscriberRulesDialogListener =
        object : SubscriberRulesDialog.SubscriberRulesDialogListener {
            override fun onSubscriberRulesFilled(
                subscriberConfig: SubscriberConfig
            ) {
                tripSubscriberConfig = subscriberConfig
                validateStreetNameAndCreateTrip()
                Log.e("SUBSCRIBER CONFIG", Gson().toJson(subscriberConfig))

            }
        }

    /**
     * The dialog cannot be cancelled and its only action logs the user out, so the screen is not
     * used without user data.
     */
    override fun onGettingUserInfoError() {
        val message = getString(R.string.error_couldnt_fetch_user_info_data)

        DialogUtils.showDialogWithActionNotCancelable(
            this, message, object :
                ConfirmationDialogListener {
                override fun onClick() {
                    logout()
                }
            }
        )
    }

    /**
     * super<LocationCommunicator> names which supertype's default body runs; nothing else happens
     * here.
     */
    override fun onCancelOnMapClick() {
        super<LocationCommunicator>.onCancelOnMapClick()

    }

    /**
     * Delegates to the default body of FavoriteContract.View.
     */
    override fun onUpdateFavoriteSuccess() {
        super<FavoriteContract.View>.onUpdateFavoriteSuccess()

    }

    /*** LifeCycle ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature only works before the content is set, so the window is configured
        // ahead of super.onCreate. The order after it also matters: presenters exist before push
        // registration uses them, and listeners are wired before the radar and settings requests
        // can answer.
        fullScreenWindow()
        super.onCreate(savedInstanceState)

        companiesPresenter.attachView(this)

        initViews()
        initPresenters()
        init()
        startObservingRadar()
        initAppSettingsResponse()
        registerClientForFCM()

        userTimestamp = TimeZone.getDefault().id

    }

    /**
     * Every resume refreshes user info, the radar, the loaded company's subscriber data and the
     * unpaid-trips button, and registers the local receivers.
     */
    override fun onResume() {
        super.onResume()
        // Cleared so the taxi-on-the-fly item waits for the new user info; hasInsertedPassengers
        // is cleared too, so a mandatory passenger count is asked again.
        gotUserInfo = false
        hasInsertedPassengers = false
        getUserInfo()

        // A confirmed pickup keeps the radar stopped, as pickupLocationConfirmed left it.
        if(!isPickUpConfirmed){
            reinitiateRadar()
        }

        // Does something only when a company has been loaded.
        updateSubscriberInfoList()
        checkUnpaidTrips()

        // Receivers are registered here and removed in onPause, so broadcasts reach the screen
        // only while it is resumed.
        this.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                mainReceiver,
                IntentFilter().apply {
                    addAction("es.torsator.pidetaxi.tripNeedsToBePaid")
                    addAction("es.torsator.pidetaxi.tripBookingFailed")
                    addAction("es.torsator.pidetaxi.tripBookingFailedUserBlocked")
                    addAction("es.torsator.pidetaxi.tripBookingFailedDestinationMandatory")
                    addAction("es.torsator.pidetaxi.tripScheduledBookedFailed")
                }
            )

            LocalBroadcastManager.getInstance(it).registerReceiver(
                stopRadarReceiver,
                IntentFilter().apply {
                    addAction("es.torsator.pidetaxi.stopRadar")
                }
            )
        }
    }

    /**
     * Shows the unpaid-payments button when LocalStorage holds at least one unpaid trip, and hides
     * it otherwise.
     */
    private fun checkUnpaidTrips(){
        if (LocalStorage.getUnPaidTripsList().size > 0) {
            findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).visible()
        } else {
            findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).gone()
        }
    }

    /**
     * Clears the vehicle markers and stops the radar; onResume restarts it when the pickup is not
     * confirmed.
     */
    override fun onPause() {
        super.onPause()
        clearVehicles()
        stopRadar()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopRadarReceiver)
    }

    /**
     * Disposing the composite also disposes the radar subscription it holds, and the composite
     * cannot take new items afterwards, which is why reinitiateRadar creates a new one.
     */
    private fun stopRadar() {
        compositeDisposable.dispose()
        radarDisposable?.dispose()
    }

    /**
     * Disposing again after onPause has no further effect.
     */
    override fun onStop() {
        super.onStop()
        stopRadar()
    }


    /*** Init ***/
    private fun initViews() {
        // The payment card starts in its placeholder state and stays disabled until a company
        // answer enables it.
        initDefaultPaymentMethod()

        enablePaymentOptionsButtons(false)

    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen edges, so the map can draw
     * under the system bars.
     */
    private fun fullScreenWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    /**
     * With a company loaded: requests the company again for the current pickup (keeping
     * companyId), reapplies the stored company at once, has the presenter refresh its subscriber
     * list and hands that list to an open payment sheet.
     */
    private fun updateSubscriberInfoList() {
        if (company != null) {
            tripPickupAddress?.let {
                getCompany(
                    it.location?.latitude!!,
                    it.location?.longitude!!,
                    companyId
                )

            }
            getDataFromCompany(company!!)
            company?.subscriberInfo =
                mPresenter.updateSubscriberInfoList(company?.subscriberInfo)
            paymentMethodBottomSheet?.updateSubscriberData(
                company?.id,
                company?.subscriberInfo!!
            )
        }
    }


    private fun initDefaultPaymentMethod() {
        // Shows the choose-method placeholder; tripPaymentMethod is not touched here, so callers
        // that reset the payment null it themselves.
        findViewById<TextView>(R.id.tvPayment).text = getString(R.string.label_choose_payment_method_title)

        initPaymentLayout(isDefault = true)

        clearPromo()
    }

    /**
     * The placeholder hides the detail line, pads 20 px above and below and clears the icon and
     * its background; a chosen method shows the detail line without padding and sets its own icon.
     */
    private fun initPaymentLayout(isDefault: Boolean) {
        if (isDefault) {
            findViewById<TextView>(R.id.tvData).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.containerPayment).setPadding(0, 20, 0, 20)
            findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(0)
            findViewById<ImageView>(R.id.ivPaymentIcon).background = null
        } else {
            findViewById<TextView>(R.id.tvData).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.containerPayment).setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Cash stores its type string in tripPaymentMethod and shows the euro label and cash icon.
     */
    private fun initCashPaymentMethod() {
        tripPaymentMethod = PaymentType.CASH.type

        findViewById<TextView>(R.id.tvPayment).text =
            getString(R.string.cash).toUpperCase()
        findViewById<TextView>(R.id.tvData).text = getString(R.string.currency_euro)
        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_cash)

        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_cash)


    }

    /**
     * Wires all listeners once from onCreate; the handlers read the trip fields when clicked, so
     * they act on the state of that moment.
     */
    private fun init() {
        mapFragment.setLocationCommunicator(this)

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

        // Works in two phases: before confirmation it asks for the company at the pickup point,
        // whose success confirms the pickup; afterwards it checks the tariff against the payment
        // method and the mandatory counts before handleCreateTrip.
        findViewById<AppCompatButton>(R.id.btnRideNow).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.RIDE_NOW_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_BOOKING.key)
            FirebaseCrashlytics.getInstance().log("")
            if (isPickUpConfirmed) run {
                if (areaConfig.canBookTrip) {
                    when {
                        // A checked tariff must be supported by the chosen payment method; max
                        // price is tested before fixed price.
                        !isPaymentMethodSelectedAllowed(AgreedPriceTypes.MAX_PRICE, tripPaymentMethod)
                                && findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked -> showPaymentsSupportedByMaxPriceDialog()
                        !isPaymentMethodSelectedAllowed(AgreedPriceTypes.FIXED_PRICE, tripPaymentMethod)
                                && findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked -> showPaymentsSupportedByFixedPriceDialog()
                        else -> {
                            // True only when an agreed-price tariff is checked, the zone makes
                            // bags mandatory and no bag count has been entered.
                            val passengerCountIsRequired = (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked || findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked)
                                    && zoneConfig?.isBagsMandatory == true && tripNumberOfBags == null
                            // hasInsertedPassengers is cleared on resume and by handleCreateTrip,
                            // so a mandatory passenger count is asked again on each new attempt.
                            val passengerNumberIsMissing = zoneConfig?.isPassengersMandatory == true && hasInsertedPassengers == false
                            if (passengerCountIsRequired || passengerNumberIsMissing) {
                                // Either condition needs a zoneConfig flag to be true, so
                                // zoneConfig is non-null here and the dialog receives real flags.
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

        // Recentres on the user only when GPS is enabled.
        findViewById<CardView>(R.id.bLocation).setOnClickListener {
            if (LocationUtils.checkIfGPSEnabled(this@MainActivity)) {
                mapFragment.getMyLocation()
            }
        }

        // Scheduling needs both the area and the company to allow it; a null company flag blocks
        // it.
        findViewById<ImageView>(R.id.ivCalender).setOnClickListener {
            if (areaConfig.canScheduleTrip && canScheduleTrip == true) {
                showDateTimePicker()
            } else showMessage(R.string.msg_scheduling_not_available)
        }

        findViewById<TextView>(R.id.tvEditSchedule).setOnClickListener { showDateTimePicker() }

        findViewById<PideTaxiTextView>(R.id.tvAddPromo).setOnClickListener { showAddPromoDialog() }

        findViewById<PideTaxiTextView>(R.id.tvActivatePromo).setOnClickListener { showActivatePromoDialog() }

        findViewById<ImageView>(R.id.ivClearDestinationAddress).setOnClickListener {
            clearDestination()
            findViewById<ImageView>(R.id.ivClearDestinationAddress).invisible()
        }

        // Uses the same tariff-versus-payment checks as Ride Now but skips the confirmation and
        // the passenger and bag prompts; when the area forbids booking, nothing happens.
        findViewById<AppCompatButton>(R.id.btnBookScheduled).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.SCHEDULE_TRIP_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_BOOKING.key)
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

        // Calls the phone number of the loaded company.
        findViewById<ImageButton>(R.id.ibCall).setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.CONFIRM_PICKUP_COMPANY_CALL_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_COMPANY_CALL.key)
            CallUtils.initateCallingSequence(company?.companyData?.phone, this@MainActivity)
        }

        // Hides the tolls selector first and shows it again only for max price. Setting
        // rbTaxiMeter.isChecked from code fires this listener but not the separate taximeter click
        // listener, so code that needs the taximeter estimate calls callOnClick, as
        // onPaymentMethodSelected does.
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
                    // For the taximeter choice, promo views are refreshed only while no promo is
                    // activated, so an activated promo stays visible.
                    if (findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility != View.VISIBLE) {
                        updatePromoLayout()
                    }
                }
            }
        }

        // Any change of the tolls radio asks for a max-price estimate again with the new
        // checkTolls value.
        findViewById<RadioGroup>(R.id.rgTollsSelector).setOnCheckedChangeListener { _, _ ->
            initiatePriceTypeCall(AgreedPriceTypes.MAX_PRICE)
        }

        // Reuses the stored taximeter estimate when there is one and otherwise requests it; the
        // passengers and bags row is hidden because estimate() sends no counts.
        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).setOnClickListener {
            updatePromoLayout()
            hideViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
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
     * When no payment method supports the tariff, the radios go back to taximeter with tolls and
     * the fixed-price payment dialog is shown; otherwise the tariff's conditions are checked next.
     */
    private fun initiatePriceTypeCall(agreedPriceType: AgreedPriceTypes) {
        updatePromoLayout()
        if (isPriceTypeAllowed(agreedPriceType)) checkIfPriceTypeConditionsAreMet(agreedPriceType)
        else {
            findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
            findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
            showPaymentsSupportedByFixedPriceDialog()
        }
    }

    /**
     * Fixed price needs a passenger count: at 0 the passengers dialog opens and its callback
     * requests the estimate. With a count, the passengers and bags row appears when the zone makes
     * either mandatory, then an empty cache triggers a new request and a filled one is searched
     * for a matching entry.
     */
    private fun checkIfPriceTypeConditionsAreMet(agreedPriceType: AgreedPriceTypes) {

        if (tripNumberOfPassengers == 0 && agreedPriceType != AgreedPriceTypes.MAX_PRICE) {
            showAddNumberOfPassengersDialog()
        }else {
            if(agreedPriceType != AgreedPriceTypes.MAX_PRICE) {
                if (zoneConfig?.isBagsMandatory == true) {
                    showViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
                }
                else if (zoneConfig?.isPassengersMandatory == true) {
                    showViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
                }
            }

            if(priceTypeEstimateResponse.isEmpty()) {
                Log.d(TAG, ">>> priceTypeEstimate priceTypeEstimateResponse.isEmpty()!")
                priceTypeEstimate(null)
            } else {
                Log.d(TAG, ">>> updatePriceTypeEstimate checkIfPriceTypeConditionsAreMet!")
                updatePriceTypeEstimate()
            }

        }

    }

    /**
     * The supported-methods list is appended to the message; the max-price variant inserts it
     * through String.format instead.
     */
    private fun showPaymentsSupportedByFixedPriceDialog() {
        showDialogWithAction(getString(R.string.msg_fixed_price_only_works_with) + getPaymentMethodSupportingFor(AgreedPriceTypes.FIXED_PRICE),
            object : ConfirmationDialogListener {
                override fun onClick() {
                }
            })
    }

    /**
     * Shown for the scheduled-booking failure broadcast; its button only closes the dialog.
     */
    private fun showScheduledTripFailed() {
        val description: String = String.format(getString(R.string.notification_scheduled_trip_booked_failed))
        showDialogWithAction(
            description,
            object : ConfirmationDialogListener {
                override fun onClick() {
                }
            }
        )
    }

    private fun showPaymentsSupportedByMaxPriceDialog() {
        showDialogWithAction(String.format(getString(R.string.msg_max_price_only_works_with), getPaymentMethodSupportingFor(AgreedPriceTypes.MAX_PRICE)),
            object : ConfirmationDialogListener {
                override fun onClick() {
                }
            })
    }

    /**
     * Builds a readable list of methods supported by company and app that offer the tariff.
     * Example with names A, B and C: the loop gives "A, B, C, ", the trailing ", " is cut to "A,
     * B, C", splitting on the last name leaves "A, B, ", which loses its last two characters and
     * gets the linker word and C appended, giving "A, B <linker> C" in lowercase. No company or no
     * match returns "".
     */
    private fun getPaymentMethodSupportingFor(agreedPriceType: AgreedPriceTypes): String {
        var paymentMethodsString = ""
        var lastMethodName = ""
        var methodQuantity = 0

        if (!company?.paymentMethods.isNullOrEmpty()) {
            company?.paymentMethods?.forEach { paymentMethod ->
                if (paymentMethod.isSupportedByCompany && paymentMethod.isSupportedByApplication) {
                    paymentMethod.agreedPriceTypes.forEach { agreedPrice ->
                        if (agreedPrice.name == agreedPriceType.toString) {
                            lastMethodName = getString(PaymentUtils.getPaymentTextResId(paymentMethod.name))
                            paymentMethodsString += "$lastMethodName, "
                            methodQuantity++
                        }
                    }
                }
            }

            // The character at length - 2 is the comma of the trailing ", " that every appended
            // name leaves.
            if (paymentMethodsString.isNotEmpty() && paymentMethodsString[paymentMethodsString.length - 2] == ',') {
                var formattedString = paymentMethodsString.substring(0, paymentMethodsString.length - 2)

                // Joins the last method with the linker word instead of a comma
                if (methodQuantity > 1) {
                    // parts[0] is everything before the last name and still ends with ", ", which
                    // the substring removes before the linker word is added.
                    val parts = formattedString.split(lastMethodName)
                    formattedString =
                        parts[0].substring(0, parts[0].length - 2) + " ${getString(R.string.linker)} ${lastMethodName}"
                }
                Log.d(TAG, ">>> Payment methods getPaymentMethodSupportingFor -> $formattedString")
                return formattedString.lowercase(Locale.getDefault())
            }
        }
        return paymentMethodsString
    }

    /**
     * True as soon as one method supported by both company and app lists the tariff; false with no
     * company or no methods. The return inside forEach leaves this function directly.
     */
    fun isPriceTypeAllowed(agreedPriceType: AgreedPriceTypes): Boolean {
        company?.paymentMethods?.forEach { paymentMethod ->
            if (paymentMethod.isSupportedByCompany && paymentMethod.isSupportedByApplication) {
                paymentMethod.agreedPriceTypes?.forEach { agreedPriceTypes ->
                    if (agreedPriceTypes.name == agreedPriceType.toString) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Same search limited to the entry whose name equals tripPaymentMethod; the lambda parameter
     * named company is a payment method, not the company field.
     */
    fun isPaymentMethodSelectedAllowed(agreedPriceType: AgreedPriceTypes, tripPaymentMethod: String?): Boolean {
        company?.paymentMethods?.forEach { company ->
            if (company.isSupportedByApplication && company.isSupportedByCompany) {

                if (company.name == tripPaymentMethod) {
                    company.agreedPriceTypes.forEach { agreedPriceTypes ->

                        if (agreedPriceTypes.name == agreedPriceType.toString) {
                            return true
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns the screen to picking a pickup. tripPickupAddress is nulled first, so
     * reinitiateRadar starts no radar subscription until a new pickup arrives, and
     * clearDestination also resets the estimate and tariff views.
     */
    private fun resetAll() {
        tripPickupAddress  = null
        clearAllData()
        initDefaultPaymentMethod()
        enablePaymentOptionsButtons(false)
        updateUIToDefault()
        clearDestination()
        reinitiateRadar()
        pickupLocationNotConfirmed()
        mapFragment.showDraggingLayout()
        mapFragment.removeMyLocationMarker()
        mapFragment.removeDestinationMarker()
        hideBackButton()
        hideCallButton()

        googlePickupLocationIsPopularPlace = false
    }

    /**
     * Hides the card holding the company call button.
     */
    private fun hideCallButton() {
        findViewById<RelativeLayout>(R.id.rlCallButton).gone()
    }

    /**
     * Always sends companyId and the current text; the pickup location goes along as JSON under
     * "locationForPOI" only when it is known. The result returns to onActivityResult with this
     * request code.
     */
    private fun navigateToSearchScreen(address: String, requestCode: Int) {
        navigateToWithResult(
            SearchLocationActivity::class.java,
            Bundle().apply {
                putString("companyId", companyId)
                putString("address", address)
                if (tripPickupAddress?.location != null) {
                    putString(
                        "locationForPOI",
                        Gson().toJson(
                            tripPickupAddress?.location,
                            Location::class.java
                        )
                    )
                }
            }, requestCode
        )
    }

    /**
     * Payment choices go through the bottom sheet, whose selection returns in
     * onPaymentMethodSelected.
     */
    private fun handlePaymentSelection(){
        findViewById<LinearLayout>(R.id.paymentLayout).setOnClickListener {
            showPaymentMethodBottomSheet()
        }
    }

    /**
     * The pickup label falls back to the favorite's own address name; favoriteSelected is read
     * before it is cleared.
     */
    override fun onDeleteFavoriteSuccess() {
        findViewById<TextView>(R.id.tvCurrentLocation).text =
            favoriteSelected?.address?.let { getPopularPlaceName(it) }
        favoriteSelected = null
        findViewById<ImageView>(R.id.ivRemoveFromFavorite).gone()
        findViewById<ImageView>(R.id.ivAddToFavorite).visible()
    }

    /**
     * Serializes the current selections for the sheet's arguments; Gson turns a null list into the
     * text "null", while null selections stay null through let. The choice comes back in
     * onPaymentMethodSelected.
     */
    private fun showPaymentMethodBottomSheet() {
        val creditCardInfoString = selectedCreditCard?.let {
            Gson().toJson(it)
        }
        val payPalInfoString = selectedPayPalAccount?.let {
            Gson().toJson(it)
        }
        val subscriberInfoString = selectedSubscriberAccount?.let {
            Gson().toJson(it)
        }
        val paymentMethodsString = Gson().toJson(
            paymentMethods,
            object : TypeToken<List<PaymentMethod>>() {}.type
        )
        val subscriberDataString = company?.subscriberInfo?.let {
            Gson().toJson(it)
        }
        paymentMethodBottomSheet = PaymentMethodBottomSheet.newInstance(
            paymentMethodsString,
            tripPaymentMethod,
            creditCardInfoString,
            payPalInfoString,
            subscriberInfoString,
            subscriberDataString,
            companyId
        )
        paymentMethodBottomSheet?.show(supportFragmentManager, "")
        paymentBottomSheetWasShown = true
    }

    /**
     * Passes the filtered and the selected preferences plus the current note as JSON; the answer
     * arrives in onPreferencesSelected.
     */
    private fun handleOptionsSelection() {
        findViewById<Button>(R.id.tvOptions).setOnClickListener {
            val vehiclePreferencesString = Gson().toJson(
                vehiclePreferences,
                object : TypeToken<List<Preference>>() {}.type
            )
            val selectedVehiclePreferencesString = selectedVehiclePreferences?.let {
                Gson().toJson(
                    it,
                    object : TypeToken<List<Preference>>() {}.type
                )
            }
            PreferencesBottomSheet.newInstance(vehiclePreferencesString, selectedVehiclePreferencesString, pickUpNote)
                .show(supportFragmentManager, "")
        }
    }

    /**
     * While the back card is shown (after a search result or pickup confirmation), back resets the
     * booking instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<CardView>(R.id.cvBackButton).visibility == View.VISIBLE) {
            triggerMethodTripNotConfirmedAndReset()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Back and side-menu cards swap places; hideBackButton reverses it.
     */
    private fun showBackButton() {
        findViewById<CardView>(R.id.cvBackButton).visible()
        findViewById<CardView>(R.id.cvSideMenuButton).gone()
    }

    private fun hideBackButton() {
        findViewById<CardView>(R.id.cvSideMenuButton).visible()
        findViewById<CardView>(R.id.cvBackButton).gone()
    }

    /**
     * Unsupported tariff radios are hidden; no code in this activity makes them visible again.
     */
    private fun showTripCalculator() {
        if (!isPriceTypeAllowed(AgreedPriceTypes.MAX_PRICE)) {
            findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).gone()
        }
        if (!isPriceTypeAllowed(AgreedPriceTypes.FIXED_PRICE)) {
            findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).gone()
        }

        findViewById<CardView>(R.id.cvTripCalculcatorType).visible()
    }

    /**
     * Column 0 of the estimate table collapses only when the company says it has no calculator.
     */
    private fun showPriceEstimate() {
        if (hasCalculator == false) {
            findViewById<TableLayout>(R.id.estimationTabLayout).setColumnCollapsed(0, true)
        } else {
            findViewById<TableLayout>(R.id.estimationTabLayout).setColumnCollapsed(0, false)
        }
    }

    /**
     * Puts the tariff and tolls radios back to taximeter with tolls and hides every agreed-price
     * view.
     */
    private fun hideTripCalculator() {
        findViewById<CardView>(R.id.cvTripCalculcatorType).gone()
        findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<CardView>(R.id.cvTollsSelector).gone()
        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
        findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
    }

    /**
     * Handles pickup and destination search results; anything but RESULT_OK is ignored. The
     * predicted area and popular-place flag are reset before the new result is read, so values
     * from an earlier search do not carry over.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            showBackButton()

            lastPredictedArea = null
            isGooglePopularPlace = false

            val dataResult = getDataResult(data!!)
            val addressStr = dataResult?.getString("address")
            val addressString = Gson().fromJson(addressStr, Address::class.java)
            lastPredictedArea = Gson().fromJson(
                dataResult?.getString("predictedArea"),
                PredictedArea::class.java
            )
            val cvTripEstimate = findViewById<CardView>(R.id.cvTripEstimate)
            cvTripEstimate.gone()

            when (requestCode) {
                // resetAll wipes the previous booking first, so everything set afterwards belongs
                // to the new pickup.
                RC_PICKUP_ADDRESS -> {
                    resetAll()
                    dataResult?.let {
                        isGooglePopularPlace = it.getBoolean("isPopularPlace", false)
                    }

                    // A favorite chosen on the search screen switches the star to its remove
                    // state.
                    val favPlaceStr = dataResult?.getString("actionFavoriteSelected")
                    val favPlace = Gson().fromJson(favPlaceStr, FavoritePlace::class.java)
                    favoriteSelected = favPlace
                    if (favoriteSelected != null) {
                        findViewById<ImageView>(R.id.ivRemoveFromFavorite).visible()
                        findViewById<ImageView>(R.id.ivAddToFavorite).gone()
                    } else {
                        findViewById<ImageView>(R.id.ivRemoveFromFavorite).gone()
                        findViewById<ImageView>(R.id.ivAddToFavorite).visible()
                    }
                    // Computed after lastPredictedArea and isGooglePopularPlace were set from this
                    // result.
                    val finalAddressName = getPopularPlaceName(addressString)

                    reinitiateRadar()
                    pickupLocationNotConfirmed()
                    // A popular place gets "-" as building number, and the remembered flag carries
                    // that to the trip request later.
                    if (isGooglePopularPlace) {
                        addressString.buildingNumber = "-"
                        googlePickupLocationIsPopularPlace = isGooglePopularPlace
                    } else {
                        googlePickupLocationIsPopularPlace = isGooglePopularPlace
                    }
                    tripPickupAddress = addressString
                    globalPickupLocation = addressString
                    findViewById<TextView>(R.id.tvCurrentLocation).text = finalAddressName
                    mapFragment.changeCameraLocation(
                        LatLng(
                            tripPickupAddress!!.location!!.latitude!!,
                            tripPickupAddress!!.location!!.longitude!!
                        ),
                        false
                    )

                }

                // Both estimate caches belonged to the previous destination, so they are dropped
                // before estimating again.
                RC_DESTINATION_ADDRESS -> {
                    dataResult?.let {
                        isGooglePopularPlace =
                            it.getBoolean("isPopularPlace", false)
                    }
                    taxiMeterEstimateResponse = null
                    priceTypeEstimateResponse = mutableMapOf()
                    findViewById<AppCompatButton>(R.id.btnRideNow).enable()
                    tripDestinationAddress = addressString
                    findViewById<View>(R.id.vDestinationLocationSeparator).visible()
                    findViewById<RelativeLayout>(R.id.rlDestinationLocation).expand()
                    findViewById<CardView>(R.id.cvDestination).gone()
                    findViewById<ImageView>(R.id.ivClearDestinationAddress).visible()
                    findViewById<TextView>(R.id.tvDestinationLocation).text = getPopularPlaceName(addressString)
                    createMarkerAndZoom(addressString)

                    // Each new destination starts on taximeter with tolls.
                    findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
                    findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true

                    // The calculator card shows only when some payment method of this company
                    // offers an agreed price.
                    if (getPaymentMethodSupportingFor(AgreedPriceTypes.FIXED_PRICE).isNotEmpty() ||
                        getPaymentMethodSupportingFor(AgreedPriceTypes.MAX_PRICE).isNotEmpty()
                    ) {
                        showTripCalculator()
                    }

                    if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked) {
                        Log.d(TAG, ">>> priceTypeEstimate rbFixedPrice.isChecked!")
                        priceTypeEstimate(null)
                    } else if (findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked &&
                        findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked
                    ) {
                        Log.d(
                            TAG,
                            ">>> priceTypeEstimate rbMaxPrice.isChecked && rbTolls.isChecked!"
                        )
                        priceTypeEstimate(null)
                    } else if (findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked &&
                        findViewById<AppCompatRadioButton>(R.id.rbNoTolls).isChecked
                    ) {
                        Log.d(
                            TAG,
                            ">>> priceTypeEstimate rbMaxPrice.isChecked && rbNoTolls.isChecked!"
                        )
                        priceTypeEstimate(null)
                    } else {
                        Log.d(TAG, ">>> Estimate RC_DESTINATION_ADDRESS!!")
                        estimate()
                    }

                }
            }
        }
    }

    /**
     * Only request code 4 with a grant locates the user; a denial or another code does nothing
     * here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_DESTINATION_ADDRESS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapFragment.getMyLocation()
            }
        }
    }

    /**
     * A new composite is needed because stopRadar disposed the previous one.
     */
    private fun reinitiateRadar() {
        compositeDisposable = CompositeDisposable()
        getVehicles()
    }

    /**
     * Adds the destination marker only when both coordinates are present.
     */
    private fun createMarkerAndZoom(address: Address) {
        if (address.location != null && address.location?.latitude != null && address.location?.longitude != null) {
            mapFragment
                .addDestinationMarker(
                    LatLng(
                        address.location!!.latitude!!,
                        address.location!!.longitude!!
                    )
                )
        }
    }

    private fun initUserInfoPresenter() {
        userInfoPresenter = UserInfoPresenter()
        userInfoPresenter.attachView(this)
    }

    private fun initRegisterFCMPresenter() {
        registerFCMPresenter = RegisterFCMPresenter()
        registerFCMPresenter.attachView(this)
    }

    private fun initRegisterHMSPresenter() {
        // The HMS token is read from MyHMSService at the moment the presenter is created.
        registerHMSPresenter = RegisterHMSPresenter(MyHMSService.token)
        registerHMSPresenter.attachView(this)
    }

    private fun initFavoritePresenter() {
        favoritePresenter = FavoritePresenter()
        favoritePresenter?.attachView(this)
    }

    /**
     * The Google-availability test picks one push presenter; registerClientForFCM and
     * onDeRegisterSuccess repeat the same test, so they use only the presenter created here.
     */
    private fun initPresenters() {
        initUserInfoPresenter()
        if (DeviceUtils.isGoogleAvailable()) {
            initRegisterFCMPresenter()
        } else {
            initRegisterHMSPresenter()
        }
        initFavoritePresenter()
        initInProgressListPresenter()
    }

    private fun initInProgressListPresenter() {
        inProgressTripsPresenter = InProgressTripsPresenter()
        inProgressTripsPresenter?.attachView(this)
    }

    private fun initAppSettingsResponse() {
        mPresenter.getAppSettings()
    }

    private fun registerClientForFCM() {
        if (DeviceUtils.isGoogleAvailable()) {
            registerFCMPresenter.registerClientForFCM(this)
        } else {
            registerHMSPresenter.registerClientForHMS(this)
        }
    }

    private fun getUserInfo() {
        userInfoPresenter.getUserInfo()
    }

    /**
     * Requests a taximeter-side estimate once pickup, destination and company are known, with at
     * most one request pending. If any payment method allows max price (tried first) or fixed
     * price, an agreed-price estimate of that type is requested and later shown as a taximeter
     * estimate; otherwise the plain estimate is used.
     */
    private fun estimate() {
        if (tripPickupAddress != null && tripDestinationAddress != null && company?.id != null) {
            if (!taxiMeterEstimateIsBeingCalled) {
                taxiMeterEstimateIsBeingCalled = true

                var requestType = 0
                var scheduleTimeMilliseconds: Long? = null
                // The let block ends in an assignment, so tripTime is Unit when a schedule exists
                // and null otherwise; only its nullness is used. The local
                // scheduleTimeMilliseconds shadows the field.
                val tripTime = this@MainActivity.scheduleTimeMilliseconds?.let {
                    requestType = TripRequestType.SCHEDULED.value
                    scheduleTimeMilliseconds = this@MainActivity.scheduleTimeMilliseconds
                }
                if (tripTime == null) {
                    requestType = TripRequestType.NOW.value
                    scheduleTimeMilliseconds = null
                }

                val agreedPriceType = if (isPriceTypeAllowed(AgreedPriceTypes.MAX_PRICE)) {
                    AgreedPriceTypes.MAX_PRICE
                } else if (isPriceTypeAllowed(AgreedPriceTypes.FIXED_PRICE)) {
                    AgreedPriceTypes.FIXED_PRICE
                } else null

                if (agreedPriceType != null) {
                    Log.d(TAG, ">>> estimateWithAgreedPrice")
                    mPresenter.estimateWithAgreedPrice(
                        tripPickupAddress!!,
                        tripDestinationAddress!!,
                        company?.id!!,
                        "",
                        null,
                        null,
                        requestType,
                        scheduleTimeMilliseconds,
                        userTimestamp,
                        agreedPriceType,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                } else {
                    mPresenter.estimate(
                        tripPickupAddress!!,
                        tripDestinationAddress!!,
                        company?.id!!
                    )
                }
            }

        }
    }

    /**
     * A non-null argument is a cached response and is replayed through onPriceTypeEstimateSuccess;
     * null asks for a new estimate, but only with pickup, destination, company and a non-zero
     * passenger count, and does nothing otherwise.
     */
    private fun priceTypeEstimate(priceTypeEstimateResponse: PriceTypeEstimateResponse?) {

        Log.d(
            TAG, ">>> tripPickupAddress = $tripPickupAddress\n" +
                    "tripDestinationAddress = $tripDestinationAddress\n" +
                    "company?.id = ${company?.id}\n" +
                    "tripNumberOfPassengers = $tripNumberOfPassengers\n" +
                    "priceTypeEstimateResponse = $priceTypeEstimateResponse\n"
        )


        if (tripPickupAddress != null && tripDestinationAddress != null && company?.id != null && tripNumberOfPassengers != 0 && priceTypeEstimateResponse == null) {

            var scheduleTimeMilliseconds: Long? = null
            var requestType = 0
            val tripTime = this@MainActivity.scheduleTimeMilliseconds?.let {
                scheduleTimeMilliseconds = this@MainActivity.scheduleTimeMilliseconds
                requestType = TripRequestType.SCHEDULED.value
            }
            if (tripTime == null) {
                scheduleTimeMilliseconds = null
                requestType = TripRequestType.NOW.value
            }

            Log.d(TAG, ">>> priceTypeEstimate!")
            // Tariff and tolls come from the radios at this moment; the success callback stores
            // the answer under a key rebuilt from the same state.
            mPresenter.priceTypeEstimate(
                tripPickupAddress!!,
                tripDestinationAddress!!,
                company?.id!!,
                "",
                tripNumberOfBags,
                tripNumberOfPassengers,
                requestType,
                scheduleTimeMilliseconds,
                userTimestamp,
                checkTariff(),
                checkTolls(),
                tripPaymentMethod,
                tripSubscriberConfig,
                tripSubscriberId,
                tripSubscriberUserId,
                selectedVehiclePreferences,
                null
            )
        }

        if (priceTypeEstimateResponse != null) onPriceTypeEstimateSuccess(priceTypeEstimateResponse)

    }

    /**
     * Replaces the radar subscription: the old one is removed and disposed, and a new one starts
     * only when both a pickup and the map exist. companyId stays null until
     * onGettingVehiclesSuccess supplies one.
     */
    private fun getVehicles() {
        companyId = null
        radarDisposable?.let {
            compositeDisposable.remove(it)
            it.dispose()
        }
        tripPickupAddress?.let {
            map?.let {
                radarDisposable = mPresenter.getRadarDisposable(tripPickupAddress!!, map!!)
            }
        }
        radarDisposable?.let {
            compositeDisposable.add(radarDisposable!!)
        }
    }

    private fun clearVehicles(){
        mapFragment.clearVehicles()
    }

    /**
     * LiveData delivers only while the activity is started, so vehicle updates stop reaching the
     * map in the background.
     */
    private fun startObservingRadar() {
        radarLiveData.observe(this) {
            Log.d(TAG, ">>>Start Observing Radar:: \n-> Vehicles ==>  " + Gson().toJson(it))
            mapFragment.updateRadarVehicles(it)
        }
    }

    /**
     * Receives the address under the map pin from the location fragment registered in init.
     */
    override fun onLocationPicked(address: Address) {
        Log.e(TAG, ">>> LOCATION PICKED")
        findViewById<ImageView>(R.id.ivAddToFavorite).visible()
        findViewById<ImageView>(R.id.ivRemoveFromFavorite).gone()
        // An empty city name becomes "NA".
        if (address.cityName.isEmpty()) {
            address.cityName = "NA"
        }
        tripPickupAddress = address

        // lastPredictedArea is dropped, so getPopularPlaceName falls back to the map name for map
        // picks.
        companyId = null
        lastPredictedArea = null
        globalPickupLocation = address


        val addressName: String = getPopularPlaceName(address)

        findViewById<TextView>(R.id.tvCurrentLocation).text = addressName

        // While the pickup is not confirmed, the UI returns to the confirm-pickup state and the
        // radar restarts around the new point.
        if (!isPickUpConfirmed) {
            pickupLocationNotConfirmed()
            Log.e("duplicate action ", "reset ui")
            reinitiateRadar()
        }

    }

    /**
     * The prediction's main text wins only when the last search result was a popular place;
     * otherwise the trimmed map name is used.
     */
    private fun getPopularPlaceName(address: Address): String {
        val mainText = lastPredictedArea?.structuredFormatting?.mainText
        return if (isGooglePopularPlace && mainText != null) {
            mainText
        } else {
            address.mapName.trim()
        }
    }

    /**
     * Stores the map for the radar, starts pickup selection and locates the user, or requests the
     * location permission first.
     */
    override fun onMapReady(map: CommonMap) {
        this.map = map
        mapFragment.pickLocation()
        if (LocationUtils.checkIfHaveLocationPermission(this)) {
            mapFragment.getMyLocation()
        } else {
            LocationUtils.requestForSpecificPermission(this)
        }
    }

    /**
     * Payment options stay disabled until onGettingCompanySuccess enables them.
     */
    private fun getCompany(latitude: Double, longitude: Double, companyId: String? = null) {
        enablePaymentOptionsButtons(false)
        Log.d(TAG, ">>> GetCompany -> latitude - $latitude ; longitude - $longitude ; companyId - $companyId")

        companiesPresenter.getCompany(latitude, longitude, companyId)
    }

    /******* Base Card  */
    private fun updateUIToDefault() {
        // Hides promo and schedule views and shows the ride-now row.
        hidePromoViews()
        hideScheduledViews()
        showRideNowView()
    }

    private fun showScheduledViews() {
        findViewById<CardView>(R.id.bLocation).gone()
        findViewById<RelativeLayout>(R.id.rlTimeAndDate).visible()
        findViewById<LinearLayout>(R.id.layoutResetBookScheduled).visible()

    }

    private fun showRideNowView() {
        findViewById<LinearLayout>(R.id.layoutRideNowSchedule).visible()
    }

    private fun hideScheduledViews() {
        findViewById<CardView>(R.id.bLocation).visible()
        findViewById<RelativeLayout>(R.id.rlTimeAndDate).gone()
        findViewById<TextView>(R.id.tvScheduleTime).text = ""
        findViewById<LinearLayout>(R.id.layoutResetBookScheduled).gone()
    }

    private fun hideRideNowView() {
        findViewById<LinearLayout>(R.id.layoutRideNowSchedule).gone()
    }

    private fun hidePromoViews() {
        findViewById<PideTaxiTextView>(R.id.tvAddPromo).gone()
        findViewById<PideTaxiTextView>(R.id.tvActivatePromo).gone()
        findViewById<PideTaxiTextView>(R.id.tvPromoActivated).gone()
    }

    /******* Confirm required data functions  */
    private fun createTripRequestModel(): CreateTripRequest {
        // Builds the request from the current fields; initiateBookingTrip calls it at send time,
        // so changes made while confirmation dialogs are open are included.
        val createTripRequest = CreateTripRequest()
        createTripRequest.companyId = company?.id
        if (scheduleTimeMilliseconds != null) {
            createTripRequest.bookingType = TripRequestType.SCHEDULED.value
            createTripRequest.bookingDate = scheduleTimeMilliseconds
        } else {
            createTripRequest.bookingType = TripRequestType.NOW.value
        }
        createTripRequest.paymentMethod = tripPaymentMethod
        // If both were set the PayPal id would win, but onPaymentMethodSelected keeps at most one.
        selectedCreditCard?.let { createTripRequest.paymentId = selectedCreditCard!!.id }
        selectedPayPalAccount?.let { createTripRequest.paymentId = selectedPayPalAccount!!.id }
        selectedVehiclePreferences?.let { createTripRequest.vehiclePreferences = selectedVehiclePreferences }
        createTripRequest.pickupAddress = tripPickupAddress
        createTripRequest.userTimezone = userTimestamp
        createTripRequest.destinationAddress = tripDestinationAddress

        // Uses the remembered popular-place flag, since isGooglePopularPlace may have been reset
        // by a destination pick.
        if (googlePickupLocationIsPopularPlace) {
            createTripRequest.pickupAddress?.buildingNumber = "-"
        }
        pickUpNote?.let { createTripRequest.remarks = it }

        createTripRequest.routeId = tripRouteId
        createTripRequest.numberOfBags = tripNumberOfBags
        createTripRequest.numberOfPassengers = tripNumberOfPassengers
        // The agreed price is sent only with a tariff checked; a taximeter request sends null.
        createTripRequest.agreedPriceType = checkTariff()?.toString
        if (createTripRequest.agreedPriceType != null)
            createTripRequest.agreedPrice = tripAgreedPrice
        else
            createTripRequest.agreedPrice = null
        createTripRequest.includesTolls = checkTolls()
        tripPromoId?.let { createTripRequest.promoId = tripPromoId }
        tripSubscriberId?.let { createTripRequest.subscriberId = tripSubscriberId }
        tripSubscriberUserId?.let { createTripRequest.subscriberUserId = tripSubscriberUserId }
        tripSubscriberPassword?.let { createTripRequest.subscriberPassword = tripSubscriberPassword }

        // Subscriber trips get "-" for blank remarks and an empty SubscriberConfig when none was
        // filled in.
        if (createTripRequest.paymentMethod == PaymentType.SUBSCRIBER.type) {
            if (createTripRequest.remarks.isNullOrBlank())
                createTripRequest.remarks = "-"
            tripSubscriberConfig?.let { createTripRequest.subscriberConfig = tripSubscriberConfig }
            if (createTripRequest.subscriberConfig == null)
                createTripRequest.subscriberConfig = SubscriberConfig()
        }
        return createTripRequest
    }

    private fun isNotesNeeded(createTripRequest: CreateTripRequest): Boolean {
        return this.mPresenter.isNotesNeeded(createTripRequest, tripPaymentMethod)
    }

    /**
     * Works together with onStreetNameEntered: each missing street name opens a sheet whose answer
     * is stored and validated again, so createTrip runs only once the pickup and, if set, the
     * destination have one.
     */
    private fun validateStreetNameAndCreateTrip() {
        if (tripPickupAddress?.streetName.isNullOrBlank()) {
            StreetNameBottomSheet.newInstance("pickupAddress")
                    .show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
            return
        } else if (tripDestinationAddress != null) {
            if (tripDestinationAddress?.streetName.isNullOrBlank()) {
                StreetNameBottomSheet.newInstance("destinationAddress")
                        .show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
                return
            }
        }
        createTrip()
    }

    override fun onStreetNameEntered(name: String, argAddressType: String) {
        if (argAddressType == "pickupAddress") {
            tripPickupAddress?.streetName = name
        } else if (argAddressType == "destinationAddress") {
            tripDestinationAddress?.streetName = name
        }
        validateStreetNameAndCreateTrip()
    }

    /**
     * Stops for the note dialog when the presenter requires notes; onNoteAdded only stores the
     * note, so the user books again afterwards.
     */
    private fun createTrip() {
        val createTripRequest = createTripRequestModel()
        if (isNotesNeeded(createTripRequest)) {
            showNoteDialog()
            return
        }
        // An end date that is not a number gives null and skips the promo check.
        val promoEndData = promo?.endDate?.toLongOrNull()

        promoEndData?.let {

            // Example: with endDate 1000 and a schedule time of 2000, an activated promo paid by
            // PayPal or card stops the booking and offers the date picker again.
            if (scheduleTimeMilliseconds != null && findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility == View.VISIBLE && promo?.endDate!!.toLong() < scheduleTimeMilliseconds!!) {
                if (findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility == View.VISIBLE && (tripPaymentMethod == PaymentType.PAY_PAL.type || tripPaymentMethod == PaymentType.CREDIT_CARD.type)) {
                    showScheduleDateNotWithinPromoErrorDialog()
                    return
                }
            }
        }
        // Immediate trips first fetch trips in progress, and showInProgressTrips decides whether
        // to book; scheduled trips book directly.
        if (!isScheduledTrip) {
            inProgressTripsPresenter.getInProgressTrips(1)
        } else {
            initiateBookingTrip()
        }
    }

    private fun handleCreateTrip() {
        Log.d(TAG, ">>> Handle Create Trip! tripPaymentMethod:${this.tripPaymentMethod}")
        // Cleared so a later attempt asks for a mandatory passenger count again.
        hasInsertedPassengers = false
        // Without a payment method the payment sheet opens instead of booking.
        when (tripPaymentMethod) {
            null -> {
                showPaymentMethodBottomSheet()
            }
            // Subscriber trips follow the account's rules: a rule needing an address requires a
            // destination, and rules without a config open SubscriberRulesDialog; missing
            // subscriberInfo shows an error.
            PaymentType.SUBSCRIBER.type -> {
                subscriberInfo?.let {
                    if (!subscribeRulesPresenter.isSubscriberRuleToAddressRequired(it.rules) || tripDestinationAddress != null) {
                        // When rules exist but no config has been chosen yet, the user goes
                        // through SubscriberRulesDialog, and the trip is then created from its
                        // onSubscriberRulesFilled callback instead of here.
                        if (!subscribeRulesPresenter.isSubscriberRulesNotNull(it.rules) || tripSubscriberConfig != null) {
                            validateStreetNameAndCreateTrip()
                        } else {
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

    /**
     * Copies the company and its flags into the fields read by the booking, scheduling and
     * estimate code, and updates the call button and calendar icon.
     */
    private fun getDataFromCompany(company: Company) {
        companyId = company.id
        this.company = company
        hasCalculator = company.hasCalculator
        canScheduleTrip = company.canScheduleTrip
        denySimultaneousTrips = company.denySimultaneousTrips
        isDestinationMandatory = company.isDestinationMandatory

        // The invoicing flag is stored through LocaleManager only when the company sends one.
        LocaleManager(this).apply {
            company.canIssueInvoicing?.let {
                this.canIssueInvoicing = it
            }
        }

        // Paymentmethods & Preferences
        paymentMethods = company.paymentMethods

        vehiclePreferences =
            company.preferences?.let { mPresenter.filterVehiclePreferences(it) }

        // Promo
        promo = mPresenter.getPromoFromCompany(company = company)
        Log.d(TAG, ">>> promo => $promo")
        // Call
        CallUtils.changeVisibilityOfCallImageViewBasedOnPhone(
            findViewById<View>(R.id.rlCallButton), company.companyData?.phone)
        // The calendar icon shows only when both the area and the company allow scheduling, and a
        // null company flag counts as not allowed.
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
        // Ride Now needs a company and a pickup; a mandatory destination that is still missing
        // keeps it disabled.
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

    /**
     * Promo links appear only for card payment: a promo with a code shows the add link, where the
     * code must be typed, and one without shows the activate link. Other payments hide all promo
     * views; card payment without a promo leaves them as they are.
     */
    private fun updatePromoLayout() {
        Log.d(TAG, ">> Update tripPaymentMethod -> ${tripPaymentMethod}")
        Log.d(TAG, ">> Update PaymentType -> ${PaymentType.CREDIT_CARD.type}")
        Log.d(TAG, ">> Update promo -> ${promo}")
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
     * Clears the selections tied to the company and payment; pickup, destination, company,
     * zoneConfig, counts and estimate caches are left to resetAll, clearDestination and the count
     * setters.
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

    /**
     * With a mandatory destination, Ride Now is disabled only while a pickup exists.
     */
    private fun clearDestination() {
        tripDestinationAddress = null
        findViewById<TextView>(R.id.tvDestinationLocation).text = ""
        findViewById<CardView>(R.id.cvDestination).visible()
        findViewById<ImageView>(R.id.ivClearDestinationAddress).invisible()
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<RelativeLayout>(R.id.rlDestinationLocation).gone()

        hideTripCalculator()

        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
        findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true

        if (isDestinationMandatory == true && tripPickupAddress != null) {
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
        } else {
            findViewById<AppCompatButton>(R.id.btnRideNow).enable()
        }

        mapFragment.removeDestinationMarker()
    }

    /**
     * Removes any activated promo from the next request.
     */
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
        // findViewById may return null here, and the name is then skipped.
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

        // The user's subscriber method feeds the taxi-on-the-fly check together with gotUserInfo.
        subscriberPaymentMethod = userResponse.user.paymentMethods.find {
            it == PaymentType.SUBSCRIBER.type
        }
        hasSubscriberAccounts = !userResponse.user.subscriberData.isNullOrEmpty()

        checkIfPaymentBottomSheetWasOpened()
    }

    /**
     * Shows the payment sheet again when it was open before and the pickup is confirmed, which is
     * told apart by Ride Now no longer showing the confirm-pickup text.
     */
    private fun checkIfPaymentBottomSheetWasOpened() {
        if (paymentBottomSheetWasShown) {
            if (!findViewById<TextView>(R.id.btnRideNow).text.toString()
                    .equals(getString(R.string.btn_confirm_pickup))
            ) {
                showPaymentMethodBottomSheet()
            }
        }
    }

    // endregion

    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {
        // Answer to getCompany, and the place where the pickup gets confirmed. Area and zone
        // configs are stored first because pickupLocationConfirmed reads zoneConfig.
        Log.d(TAG, ">>>OnGettingCompanySuccess => $companyResponse")
        companiesPresenter.mView?.showLoading()

        val company = companyResponse.company

        companyResponse.areaConfig?.let {
            areaConfig = it
        }

        companyResponse.zoneConfig?.let {
            zoneConfig = it
            Log.d(TAG, ">>> zoneConfig - $zoneConfig")
        }

        // Without a company an error shows and the pickup stays unconfirmed.
        if (company == null) {
            showError(R.string.msg_no_company_found)
        } else {
            pickupLocationConfirmed()
            getDataFromCompany(company = company)

            // Disabled, then set again by updateInputs according to company, pickup and mandatory
            // destination.
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
            initDefaultPaymentMethod()
            updateInputs()
            updatePromoLayout()
            enablePaymentOptionsButtons(true)

            mPresenter.mView?.hideLoading()
        }

        companiesPresenter.mView?.hideLoading()

    }

    /**
     * Saves the settings, warns when an update is needed and records app-level subscriber support.
     */
    override fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse) {
        LocalStorage.saveAppSettings(appSettingsResponse)
        Log.d(TAG, ">>>onGettingAppSettingsSucces - $appSettingsResponse")
        Log.d(TAG, ">>>onGettingAppSettingsSucces - ${appSettingsResponse.updateApp}")

        if(appSettingsResponse.updateApp == true) {
            showDialog(getString(R.string.error_version_new))
        }
        gotAppSettings = true

        isAppSubscriberSupported = appSettingsResponse.paymentMethods.any { it == PaymentType.SUBSCRIBER.type }

    }

    /**
     * Resets all previous payment state, falls back to the taximeter when the checked tariff is
     * not allowed, shows the new method and refreshes promo, Ride Now and the cached agreed price.
     */
    override fun onPaymentMethodSelected(
        paymentType: PaymentType,
        creditCardInfo: CreditCardInfo?,
        payPalInfo: PayPalInfo?,
        subscriberAccount: SubscriberDataAccount?
    ) {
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
        // The tariff check runs only while the calculator card is visible.
        if (findViewById<CardView>(R.id.cvTripCalculcatorType).visibility == View.VISIBLE) {
            if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked &&
                !isPriceTypeAllowed(AgreedPriceTypes.FIXED_PRICE)
            ) {
                // callOnClick runs the taximeter click handler, which reuses or requests the
                // taximeter estimate; setting isChecked alone would not.
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).callOnClick()
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
                showPaymentsSupportedByFixedPriceDialog()
            }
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
                // Spaces are removed before matching the CardBrand names; a brand matching none
                // leaves the icon unchanged.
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
            // Without subscriber info on the company, the subscriber fields stay null while
            // tripPaymentMethod is subscriber, and handleCreateTrip then reports missing
            // subscriber info.
            PaymentType.SUBSCRIBER -> {
                company?.subscriberInfo?.let { subInfo ->
                    selectedSubscriberAccount = subscriberAccount
                    subscriberInfo = subscribeRulesPresenter!!.getDesiredSubscriberInfo(
                        subInfo,
                        subscriberAccount!!
                    )
                    tripSubscriberId = subscriberAccount.subscriberId
                    tripSubscriberUserId = subscriberAccount.subscriberUserId
                    tripSubscriberPassword = subscriberInfo?.password
                    findViewById<TextView>(R.id.tvPayment).text = subscriberAccount.subscriberName
                    findViewById<TextView>(R.id.tvData).text = subscriberAccount.subscriberId
                    findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_subscriber)
                    findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_subscriber)
                }
            }
            PaymentType.BIZUM -> {}
        }
        // Any activated promo is dropped on every payment change.
        clearPromo()
        updatePromoLayout()
        updateInputs()
        // The cached agreed price is looked up only when a tariff is checked.
        if (checkTariff() != null) {
            Log.d(TAG, ">>> updatePriceTypeEstimate checkTariff() != null!");
            updatePriceTypeEstimate()
        }
    }

    override fun onPaymentBottomSheetDismissed() {
        paymentBottomSheetWasShown = false
    }

    /**
     * checkForUpdatePriceToShow must see the old preferences to detect a change, so it runs before
     * the assignment.
     */
    override fun onPreferencesSelected(preferences: MutableList<Preference>, notes: String?) {
        checkForUpdatePriceToShow(preferences)
        selectedVehiclePreferences = preferences
        pickUpNote = notes
    }

    override fun onCreateTripSuccess(tripId: String) {

        hideBackButton()

        // A fixed price paid by credit card may require payment before tracking
        zoneConfig?.paymentMethods?.forEach { method ->
            if (method.code.equals(PaymentType.CREDIT_CARD.type)) {
                method.agreedPriceTypes.forEach {
                    if (it.name.equals("fixedPrice")) {
                        // A later matching entry overwrites an earlier one; with no match
                        // isTripPrepaid keeps its previous value.
                        isTripPrepaid = it.paymentTime.equals("prePayment")
                    }
                }
            }
        }

        // Prepaid card fixed-price trips go to the payment screen with the same extras as
        // tracking; other immediate trips open tracking, and scheduled ones only show a message.
        if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked && tripPaymentMethod.equals(PaymentType.CREDIT_CARD.type) && isTripPrepaid == true) {
            //navigate to Pay Before tracking screen
            val dataForPayBeforeTracking: HashMap<String, String> = HashMap<String, String>()
            dataForPayBeforeTracking.put("tripId", tripId)
            dataForPayBeforeTracking.put("company", Gson().toJson(company))
            tripDestinationAddress?.let { dataForPayBeforeTracking.put("destinationAddress", Gson().toJson(it)) }
            tripPaymentMethod?.let { dataForPayBeforeTracking.put("paymentMethod", it) }
            tripPaymentLastThreeNumbers?.let { dataForPayBeforeTracking.put("paymentLastThreeNumbers", it) }
            tripPaymentCardBrand?.let { dataForPayBeforeTracking.put("cardBrand", it) }
            tripUserPayPalEmail?.let { dataForPayBeforeTracking.put("payPalEmail", it) }
            subscriberInfo?.subscriberName?.let { dataForPayBeforeTracking.put("subscriberName", it) }
            dataForPayBeforeTracking["comingFromScreen"] = "comingFromScreen"
            dataForPayBeforeTracking.put("pickupAddress", Gson().toJson(tripPickupAddress))

            navigateToWithIntentExtras(PayBeforeTrackingActivity::class.java, dataForPayBeforeTracking)
        } else if (!isScheduledTrip) {
            navigateToTrackingScreen(tripId)
        } else {
            showMessage(R.string.msg_scheduled_trip_booked_successfully)
        }
        // The screen resets after navigation is started, ready for the next booking when the user
        // returns.
        resetAllWithCurrentLocation()
        findViewById<AppCompatButton>(R.id.btnRideNow).isClickable = true
        Log.d(TAG, ">> isTripPrepaid -> $isTripPrepaid")
    }

    private fun triggerMethodTripNotConfirmedAndReset() {
        triggerMethodTripNotConfirmed()
        resetAllWithCurrentLocation()
    }

    override fun onCreateTripError(businessError: BusinessError) {
        showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
        // Ride Now becomes clickable again so the user can retry.
        findViewById<AppCompatButton>(R.id.btnRideNow).isClickable = true
    }

    private fun triggerMethodTripNotConfirmed() {
        AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.DIDNT_CONFIRM_TRIP_BUTTON.value, FirebaseAnalyticsEventKey.EVENT_TRIP_NOT_CONFIRMED.key)
    }

    /**
     * After the reset the map fragment locates the user and runs its idle handling.
     */
    private fun resetAllWithCurrentLocation() {
        resetAll()
        mapFragment.getMyLocation()
        mapFragment.onMapIdle()
    }

    /* ----------------------------------------------------------------
     * NOTE DIALOG
     *----------------------------------------------------------------*/

    override fun onNoteAdded(note: String) {
        // An empty note only shows a message; booking continues when the user presses the button
        // again.
        if (note.isNotEmpty()) {
            pickUpNote = note
        } else showMessage(R.string.msg_remarks_could_not_be_empty)
    }

    /**
     * Passes the trip id and JSON copies of company, pickup and destination, plus whichever
     * payment details are present, as string extras.
     */
    private fun navigateToTrackingScreen(tripId: String) {
        val rawParamsMap = HashMap<String, String>()

        rawParamsMap["tripId"] = tripId
        rawParamsMap["company"] = Gson().toJson(company)

        tripDestinationAddress?.let {
            rawParamsMap["destinationAddress"] = Gson().toJson(it)
        }

        tripPaymentMethod?.let {
            rawParamsMap["paymentMethod"] = it
        }

        tripPaymentLastThreeNumbers?.let {
            rawParamsMap["paymentLastThreeNumbers"] = it
        }

        tripPaymentCardBrand?.let {
            rawParamsMap["cardBrand"] = it
        }

        tripUserPayPalEmail?.let {
            rawParamsMap["payPalEmail"] = it
        }

        subscriberInfo?.let { subscriberInfo ->
            subscriberInfo.subscriberName?.let {
                rawParamsMap["subscriberName"] = it
            }
        }
        rawParamsMap["comingFromScreen"] = "comingFromScreen"
        rawParamsMap["pickupAddress"] = Gson().toJson(tripPickupAddress)

        navigateToWithIntentExtras(TrackingActivity::class.java, rawParamsMap)
    }

    /*----------------------------------------------------------------
     *  DATE PICKER & TIME PICKER
     *----------------------------------------------------------------*/

    private fun showDateTimePicker() {
        // Date first, then time: the time picker opens from the date picker's callback and uses a
        // 24-hour clock.
        val currentDateTime = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val datePicker = TaxiDatePicker()
        datePicker.setListener { _, year, monthOfYear, dayOfMonth ->
            startDate.set(year, monthOfYear, dayOfMonth)
            val timePickerDialog = TimePickerDialog(this, { _, hourOfDay, minute ->
                startDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                startDate.set(Calendar.MINUTE, minute)
                // Limits are 30*24*3600*1000 = 2,592,000,000 ms and 5*60*1000 = 300,000 ms; the L
                // makes the products Long. A time 10 minutes ahead (600,000 ms) passes, while one
                // 3 minutes ahead (180,000 ms) opens the error dialog, whose button reopens the
                // picker.
                val millis = startDate.timeInMillis
                // The scheduled time must be more than 5 minutes and less than 30 days ahead
                if (millis - Calendar.getInstance().timeInMillis < 30 * 24 * 3600 * 1000L && millis - Calendar.getInstance().timeInMillis > 5 * 60 * 1000L) {
                    isScheduledTrip = true

                    // A changed time with a tariff checked clears the agreed-price cache and
                    // requests it again; the field is set first because priceTypeEstimate reads
                    // it.
                    if (scheduleTimeMilliseconds == null || scheduleTimeMilliseconds != millis) {
                        if (checkTariff() != null) {
                            scheduleTimeMilliseconds = millis
                            priceTypeEstimateResponse = mutableMapOf()
                            initiatePriceTypeCall(checkTariff()!!)
                        }
                    }

                    scheduleTimeMilliseconds = millis
                    showScheduledViews()
                    hideRideNowView()
                    findViewById<TextView>(R.id.tvScheduleTime).text = getDate(startDate.timeInMillis, "dd MMMM yyyy HH:mm")
                    // The taximeter estimate is refreshed too, unless a previous request is still
                    // pending.
                    estimate()

                } else {

                    showScheduleDateErrorDialog()


                }
            }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), true)
            timePickerDialog.show()
        }
        datePicker.show(this.supportFragmentManager, TaxiDatePicker::class.java.name)
    }

    /**
     * Same range check with a 12-hour clock, but it neither refreshes estimates nor clears the
     * cache.
     */
    fun openTimePicker(date: Calendar) {
        val currentDateTime = Calendar.getInstance()
        val timePickerDialog = TimePickerDialog(this, { _, hourOfDay, minute ->
            date.set(Calendar.HOUR_OF_DAY, hourOfDay)
            date.set(Calendar.MINUTE, minute)
            val millis = date.timeInMillis
            if (millis - Calendar.getInstance().timeInMillis < 30 * 24 * 3600 * 1000L && millis - Calendar.getInstance().timeInMillis > 5 * 60 * 1000L) {
                isScheduledTrip = true
                scheduleTimeMilliseconds = millis
                showScheduledViews()
                hideRideNowView()
                findViewById<TextView>(R.id.tvScheduleTime).text = getDate(date.timeInMillis, "dd MMMM yyyy HH:mm")
            } else {
                showScheduleDateErrorDialog()
            }
        }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), false)
        timePickerDialog.show()
    }

    /**
     * The button reopens the date and time picker so a date within the promo can be chosen.
     */
    private fun showScheduleDateNotWithinPromoErrorDialog() {
        val message = getString(R.string.msg_schedule_within_promo)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                showDateTimePicker()
            }
        })
    }

    private fun showScheduleDateErrorDialog() {
        val message = getString(R.string.msg_schedule_within_range)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                showDateTimePicker()
            }
        })
    }

    private fun showNoteDialog() {
        NoteNoAddressDialog(this, this).show()

    }

    /**
     * Offers the first of the company's promos.
     */
    private fun showAddPromoDialog() {
        AddPromoDialog(this, this, company!!.promos!![0]).show()

    }

    private fun showAddNumberOfPassengersDialog() {
        AddNumberOfPassengersDialog(this, this, tripNumberOfPassengers).show()

    }

    /**
     * Shows only the bags field.
     */
    private fun showAddNumberOfBagsDialog() {
        showAddNumberOfPassengersAndBagsDialog(true, false)
    }

    private fun showAddNumberOfPassengersAndBagsDialog(shouldShowBagsField: Boolean?, shouldShowPassengersField: Boolean?) {
        AddNumberOfPassengersAndBagsDialog(this, this, shouldShowBagsField!!, shouldShowPassengersField!!, tripNumberOfBags, tripNumberOfPassengers).show()
        // Makes the rows of the requested fields visible while the dialog is open.
        if (shouldShowBagsField) findViewById<RelativeLayout>(R.id.layoutBagsNumber).visible()
        if (shouldShowPassengersField) findViewById<RelativeLayout>(R.id.layoutPassengersNumber).visible()

    }

    private fun showActivatePromoDialog() {

        // Example: a percentage promo of 10 shows "10%"; any other type shows the value followed
        // by the company's currency symbol.
        var message = if (promo?.discountType == "percentage") {
            String.format(getString(R.string.format_activate_promo_message), company?.name, "${promo?.discountValue}%")
        } else {
            String.format(getString(R.string.format_activate_promo_message), company?.name, "${promo?.discountValue}${CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)}")
        }

        ActivatePromoDialog(this, this, message).show()

    }

    /*----------------------------------------------------------------
     *  DRAGGING MAP
     *----------------------------------------------------------------*/


    private fun pickupLocationNotConfirmed() {

        // Returns to pickup selection: dragging on, confirmation off, counts reset and booking
        // views hidden.
        enableDraggingMap()

        isPickUpConfirmed = false

        // Passengers start at 1 and bags at null for each new pickup.
        tripNumberOfPassengers = 1
        tripNumberOfBags = null
        findViewById<TextView>(R.id.tvNumberOfPassengers).text = tripNumberOfPassengers.toString()

        // This label also marks the unconfirmed state for checkIfPaymentBottomSheetWasOpened.
        findViewById<AppCompatButton>(R.id.btnRideNow).setText(R.string.btn_confirm_pickup)
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<ImageView>(R.id.ivCalender).gone()
        findViewById<CardView>(R.id.cvOptions).gone()
        findViewById<CardView>(R.id.cvDestination).gone()
        findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        findViewById<RelativeLayout>(R.id.rlDestinationLocation).gone()

        updateUIToDefault()

        findViewById<CardView>(R.id.bLocation).visible()
    }

    private fun pickupLocationConfirmed() {
        disableDraggingMap()
        Log.d(TAG, ">>> Estimate pickupLocationConfirmed!!")
        // estimate() does nothing here unless a destination is already set.
        estimate()
        updateLocationMarker()
        isPickUpConfirmed = true
        findViewById<AppCompatButton>(R.id.btnRideNow).setText(R.string.ride_now)

        if (isDestinationMandatory == true) {
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
        }

        // The passengers and bags row is hidden only when a zone config says neither count is
        // mandatory.
        if (zoneConfig != null && zoneConfig!!.isBagsMandatory == false &&
                zoneConfig != null && zoneConfig!!.isPassengersMandatory == false) {
            findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        }


        findViewById<CardView>(R.id.cvOptions).visible()
        findViewById<CardView>(R.id.cvDestination).visible()
        findViewById<CardView>(R.id.bLocation).gone()
        findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).gone()


        mapFragment.hideDraggingLayout()



        if (isScheduledTrip) {
            findViewById<RelativeLayout>(R.id.rlTimeAndDate).visible()
        }
        showBackButton()
        // The radar stops once the pickup is fixed; onResume restarts it only while the pickup is
        // unconfirmed.
        stopRadar()
    }

    private fun updateLocationMarker() {
        // The pickup marker moves only after the user dragged the map.
        if (!mapFragment.isMapDragged) {
            return
        }

        if (tripPickupAddress?.location != null &&
            tripPickupAddress?.location?.latitude != null &&
            tripPickupAddress?.location?.longitude != null
        ) {
            mapFragment.updateMyLocationMarker(
                LatLng(
                    tripPickupAddress?.location?.latitude!!,
                    tripPickupAddress?.location?.longitude!!
                )
            )

        }

    }

    private fun enableDraggingMap() {
        mapFragment.enableDragging()
    }

    private fun disableDraggingMap() {
        mapFragment.disableDragging()
    }

    override fun onAddPromoClick(promoCode: String) {
        // Without a loaded promo nothing happens; the typed code must equal the promo code
        // exactly.
        promo?.let { promo ->
            if (promo.code == promoCode) {
                tripPromoId = promo.id
                hidePromoViews()
                tvPromoActivated.visible()
            } else {
                showMessage(R.string.error_invalid_promo_code)
            }
        }
    }

    /**
     * Activates the loaded promo without a code; its id goes into the next request.
     */
    override fun onActivatePromoClick() {

        promo?.let { promo ->
            tripPromoId = promo.id
        }
        hidePromoViews()
        tvPromoActivated.visible()

    }

    // FavoriteContract.View

    private fun createFavorite() {
        // Checks the favorites limit before asking for a name; a pickup without a map name shows
        // an error.
        if (favoritePresenter.isReachedMaxNumOfFavoritePlaces()) {
            showMessage(R.string.msg_reached_max_num_places)
        } else if (tripPickupAddress?.mapName != null) {
            val favoriteNameDialog = FavoriteNameBottomSheet.newInstance(
                tripPickupAddress?.mapName!!,
                "",
                "actionCreateFavorite"
            )
            favoriteNameDialog.show(supportFragmentManager, FavoriteNameBottomSheet::class.java.name)
        } else {
            showCouldntProceedError()
        }
    }

    override fun onCreateFavoriteSuccess(favoritePlace: FavoritePlace) {
        showMessage(R.string.msg_place_added_to_favorite)
        ivRemoveFromFavorite.visible()
        ivAddToFavorite.gone()
    }

    /**
     * Saves the current pickup under the entered name; actionType is not read.
     */
    override fun onFavoriteNameEntered(name: String, actionType: String) {

        val favoritePlaceRequest = FavoritePlaceRequest()
        favoritePlaceRequest.name = name
        favoritePlaceRequest.address = tripPickupAddress

        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        AnalyticsUtils.addEventToAnalytics(
            mFirebaseAnalytics,
            FirebaseAnalyticsMethodValue.FAVORITE_CLICKED.value,
            FirebaseAnalyticsEventKey.EVENT_FAVORITE_ADD.key
        )

        favoritePresenter.createFavorite(favoritePlaceRequest)

    }

    /**
     * Answer to estimate()'s agreed-price request, shown as a taximeter estimate and stored for
     * reuse.
     */
    override fun onEstimateWithAgreedPriceSuccess(priceTypeEstimate: PriceTypeEstimateResponse) {
        taxiMeterEstimateIsBeingCalled = false

        val currencySymbol = CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)

        // String.format uses the default locale, so 12.5 becomes "12,50" on a Spanish-language
        // device and "12.50" on an English one, followed by the currency symbol.
        val priceFormated = String.format("%.2f", priceTypeEstimate.price) + " " + currencySymbol

        this.taxiMeterEstimateResponse =
            TaxiMeterEstimateResponse(
                price = priceFormated,
                distance = priceTypeEstimate.distance,
                distanceUnit = priceTypeEstimate.distanceUnit,
                eta = priceTypeEstimate.eta,
                route = priceTypeEstimate.route
            )

        estimationLabel.setText(R.string.label_taximeter_price)
        trip_fare_label.setText(R.string.trip_fare)
        tvTripFare.text = priceFormated

        if (priceTypeEstimate.distance != null) {
            tvTripDistance.text =
                String.format(getString(R.string.format_distance), priceTypeEstimate.distance.toString(), priceTypeEstimate.distanceUnit)
        } else {
            tvTripDistance.text = ""
        }

        if (priceTypeEstimate.eta != null) {
            tvTripETA.text = priceTypeEstimate.eta
        } else {
            tvTripETA.text = ""
        }

        showPriceEstimate()

        cvTripEstimate.visible()
    }

    /**
     * Falls back to the plain estimate; taxiMeterEstimateIsBeingCalled stays set until that
     * request answers.
     */
    override fun onEstimateWithAgreedPriceFailed() {
        mPresenter.estimate(tripPickupAddress!!, tripDestinationAddress!!, company?.id!!)
    }

    override fun onEstimateSuccess(taxiMeterEstimateResponse: TaxiMeterEstimateResponse) {

        taxiMeterEstimateIsBeingCalled = false

        this.taxiMeterEstimateResponse = taxiMeterEstimateResponse

        estimationLabel.setText(R.string.label_taximeter_price)
        trip_fare_label.setText(R.string.trip_fare)
        // Decimal points become commas, so "12.50" shows as "12,50".
        tvTripFare.text = taxiMeterEstimateResponse.price.replace('.', ',')

        if (taxiMeterEstimateResponse.distance != null) {
            tvTripDistance.text =
                String.format(getString(R.string.format_distance),taxiMeterEstimateResponse.distance.toString(), taxiMeterEstimateResponse.distanceUnit)
        } else {
            tvTripDistance.text = ""
        }

        if (taxiMeterEstimateResponse.eta != null) {
            tvTripETA.text = taxiMeterEstimateResponse.eta
        } else {
            tvTripETA.text = ""
        }

        showPriceEstimate()

        cvTripEstimate.visible()
    }

    /**
     * The card is hidden only on the taximeter tariff, since an agreed price may be on display
     * otherwise.
     */
    override fun onEstimateFailed() {
        taxiMeterEstimateIsBeingCalled = false
        if (rbTaxiMeter.isChecked) {
            cvTripEstimate.gone()
        }
    }

    override fun onPriceTypeEstimateSuccess(priceTypeEstimateReponse: PriceTypeEstimateResponse) {

        // Cache hits replayed by priceTypeEstimate pass through here too and are stored again
        // under the same key.
        savePriceTypeEstimate(priceTypeEstimateReponse)

        // The first column is shown for agreed prices whatever hasCalculator says.
        estimationTabLayout.setColumnCollapsed(0, false)
        this.tripAgreedPrice = priceTypeEstimateReponse.price
        this.tripRouteId = priceTypeEstimateReponse.estimatedRouteId
        val currencySymbol = CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)

        this.estimationLabel.setText(R.string.label_fixed_price)

        // The label set just before is replaced by the tariff-specific one; with no tariff checked
        // the fixed-price label stays.
        when (checkTariff()) {

            AgreedPriceTypes.FIXED_PRICE -> {
                estimationLabel.setText(R.string.label_fixed_price)
                trip_fare_label.setText(R.string.fixed_price)
            }
            AgreedPriceTypes.MAX_PRICE -> {
                estimationLabel.setText(R.string.label_max_price)
                trip_fare_label.setText(R.string.max_price)
            }
            else -> {}
        }

        tvTripFare.text = String.format("%.2f", tripAgreedPrice) + " " + currencySymbol

        if (priceTypeEstimateReponse.distance != null) {
            tvTripDistance.text =
                String.format(
                    getString(R.string.format_distance),
                    priceTypeEstimateReponse.distance.toString(), priceTypeEstimateReponse.distanceUnit
                )
        } else {
            tvTripDistance.text = ""
        }

        if (priceTypeEstimateReponse.eta != null) {
            tvTripETA.text = priceTypeEstimateReponse.eta
        } else {
            tvTripETA.text = ""
        }

        cvTripEstimate.visible()
    }

    /**
     * Lists are compared by content, so choosing the same preferences again does not refresh the
     * price.
     */
    private fun checkForUpdatePriceToShow(preferences: List<Preference>) {
        if (preferences != selectedVehiclePreferences) {
            selectedVehiclePreferences = preferences
            if (checkTariff() != null) {
                Log.d(TAG, ">>> updatePriceTypeEstimate checkForUpdatePriceToShow!")
                updatePriceTypeEstimate()
            }
        }
    }

    private fun savePriceTypeEstimate(priceTypeEstimateResponse: PriceTypeEstimateResponse) {

        // Built from the same five values that updatePriceTypeEstimate compares.
        val paymentMethods = PaymentMethods(tripPaymentMethod, checkTariff(), checkTolls(), tripSubscriberId, selectedVehiclePreferences)
        this.priceTypeEstimateResponse[paymentMethods] = priceTypeEstimateResponse
    }

    // Picks the cached estimate matching the current payment method, tariff, tolls and preferences
    private fun updatePriceTypeEstimate() {
        // Walks every cache entry whose payment type, tariff, tolls and preferences match the
        // current state. An entry is taken only when tripSubscriberId is non-null and equals the
        // key's description, so for other payments nothing is picked and priceTypeEstimate(null)
        // requests a fresh estimate; with several hits the last one wins.
        var itemPriceTypeEstimate: PriceTypeEstimateResponse? = null

        for (paymentMethod in priceTypeEstimateResponse) {
            if (paymentMethod.key.type == tripPaymentMethod &&
                paymentMethod.key.tariff == checkTariff() &&
                paymentMethod.key.includeTolls == checkTolls() &&
                paymentMethod.key.vehiclesPreference == selectedVehiclePreferences
            ) {
                if (paymentMethod.key.description != tripSubscriberId || tripSubscriberId == null) {
                    if (tripPaymentMethod != PaymentType.SUBSCRIBER.type) {
                        Log.d(TAG, ">>>SUBSCRIBER.type paymentMethod.value - ${paymentMethod.value}")
                        Log.d(TAG, ">>>PaymentType.SUBSCRIBER.type - ${PaymentType.SUBSCRIBER.type}")
                        Log.d(TAG, ">>>tripPaymentMethod - $tripPaymentMethod")
                    }
                } else {
                    Log.d(
                        TAG,
                        ">>>paymentMethod.key.description - ${paymentMethod.key.description}"
                    )
                    Log.d(TAG, ">>>tripSubscriberId - $tripSubscriberId")
                    Log.d(TAG, ">>>paymentMethod - $paymentMethod")
                    Log.d(TAG, ">>>tripPaymentMethod - $tripPaymentMethod")
                    itemPriceTypeEstimate = paymentMethod.value
                }
            }
        }

        Log.d(TAG, ">>> updatePriceTypeEstimate!")
        priceTypeEstimate(itemPriceTypeEstimate)
    }

    /**
     * Null means neither agreed-price radio is checked, that is, the taximeter tariff.
     */
    fun checkTariff(): AgreedPriceTypes? {
        return if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked) {
            AgreedPriceTypes.FIXED_PRICE
        } else if (findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked) {
            AgreedPriceTypes.MAX_PRICE
        } else {
            null
        }
    }

    /**
     * Null only when neither tolls radio is checked.
     */
    fun checkTolls(): Boolean? {
        return if (findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked) {
            true
        } else if (findViewById<AppCompatRadioButton>(R.id.rbNoTolls).isChecked) {
            false
        } else {
            null
        }
    }

    /**
     * Called when the fixed or maximum price estimate could not be obtained.
     * Shows the error to the user and switches back to taximeter with tolls.
     */
    override fun onPriceTypeEstimateFailed() {
        // Resetting the radios fires the type-of-price listener, whose taximeter branch refreshes
        // the promo views; the stored taximeter estimate is shown again if present.
        if (findViewById<AppCompatRadioButton>(R.id.rbFixedPrice).isChecked) {

            val view = findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags)
            view.gone()

            showDialogWithAction(
                getString(R.string.error_couldnt_proceed_fixed_price),
                object : ConfirmationDialogListener {
                    override fun onClick() {
                    }
                }
            )

            //Configuramos que se pase de forma automatica a con peaje y taximetro
            findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
            findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true

            if (taxiMeterEstimateResponse != null) {
                onEstimateSuccess(taxiMeterEstimateResponse!!)
            } else {
                findViewById<CardView>(R.id.cvTripEstimate).gone()
            }
        }

        // Max price shows the same dialog and fallback whether tolls are included or not.
        if (findViewById<AppCompatRadioButton>(R.id.rbMaxPrice).isChecked) {
            //Controlar que se encuentre seleccionado PRECIO MÁXIMO CON PEAJE
            if (findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked) {
                showDialogWithAction(
                    getString(R.string.error_couldnt_proceed_max_price),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                        }
                    }
                )

                //Configuramos que se pase de forma automatica a con peaje y taximetro
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true

                if (taxiMeterEstimateResponse != null) {
                    onEstimateSuccess(taxiMeterEstimateResponse!!)
                } else {
                    findViewById<CardView>(R.id.cvTripEstimate).gone()
                }
            }

            //Controlar que se encuentre seleccionado PRECIO MÁXIMO SIN PEAJE
            if (findViewById<AppCompatRadioButton>(R.id.rbNoTolls).isChecked) {
                showDialogWithAction(
                    getString(R.string.error_couldnt_proceed_max_price),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                        }
                    }
                )

                //Configuramos que se pase de forma automatica a con peaje y taximetro
                findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true

                if (taxiMeterEstimateResponse != null) {
                    onEstimateSuccess(taxiMeterEstimateResponse!!)
                } else {
                    findViewById<CardView>(R.id.cvTripEstimate).gone()
                }
            }
        }
    }

    override fun showInProgressTrips(trips: ListBaseResponse<List<Trip>>) {
        //Si hay viajes en curso se muestra la alerta
        if (trips.result.isNotEmpty()) {
            // With other trips in progress: an error if the company denies simultaneous trips,
            // otherwise a confirmation whose second listener books.
            if (denySimultaneousTrips == true) {
                showError(R.string.msg_simultaneous_trips_not_allowed)
            } else {
                showConfirmationDialog(
                    R.string.msg_you_have_trips_in_progress_are_you_sure_you_want_to_book_another_trip,
                    R.string.btn_yes,
                    R.string.btn_no,
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                        }
                    },
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            initiateBookingTrip()
                        }
                    })
            }
        } else {
            initiateBookingTrip()
        }
    }

    /**
     * Builds the request at send time; the bag count is cleared right after sending.
     */
    fun initiateBookingTrip() {
        val tripPost = createTripRequestModel()

        Log.d(TAG, ">>> InitiateBookingTrip!")
        mPresenter.createTrip(tripPost)
        tripNumberOfBags = null
    }

    override fun onGettingVehiclesSuccess(vehicleResponse: VehicleResponse) {
        Log.d(TAG, ">>> VehicleResponse = $vehicleResponse")
        // The radar answer supplies the company id used by later company lookups and search
        // screens, and tells whether the company supports the subscriber method.
        companyId = vehicleResponse.companyId

        //Validar si tiene la forma de pago suscriptor
        isCompanySubscriberSupported =
            vehicleResponse.paymentMethods.any { it.code == PaymentType.SUBSCRIBER.type }

        checkTaxiOnTheFlyOption(vehicleResponse)
    }

    /**
     * Without a vehicle answer there is no company id, and the markers are cleared.
     */
    override fun onGettingVehiclesFailed() {
        companyId = null
        clearVehicles()
    }

    private fun checkTaxiOnTheFlyOption(company: VehicleResponse) {
        val book = findViewById<NavigationView>(R.id.navView)
        val menu = book.menu
        val taxiOnTheFly = menu.findItem(R.id.navMenuTaxiOnTheFly)

        // Until both user info and app settings have arrived, the item is left as it is; then it
        // shows only when user, app and company support the subscriber method and the company
        // offers taxi on the fly.
        if (gotUserInfo && gotAppSettings) {
            taxiOnTheFly.isVisible =
                subscriberPaymentMethod != null &&
                        isAppSubscriberSupported &&
                        isCompanySubscriberSupported &&
                        company.taxiOnTheFly
        }
    }

    override fun onAddNumberOfPassengersListener(numberOfPassengers: Int) {
        hasInsertedPassengers = true
        findViewById<TextView>(R.id.tvNumberOfPassengers).text =
            numberOfPassengers.toString()
        val view = findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags)
        showViewWithAnimation(view)
        // A changed count clears the agreed-price cache and requests a fresh estimate; the same
        // count keeps the cache.
        if (tripNumberOfPassengers != numberOfPassengers) {
            tripNumberOfPassengers = numberOfPassengers
            priceTypeEstimateResponse = mutableMapOf()
            priceTypeEstimate(null)
        }
    }

    override fun onAddNumberOfBagsListener(numberOfBags: Int) {
        findViewById<TextView>(R.id.tvNumberOfBags).text =
            numberOfBags.toString()
        val view = findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags)
        showViewWithAnimation(view)
        // The null check makes the first entered bag count trigger a request.
        if (tripNumberOfBags == null || tripNumberOfBags != numberOfBags) {
            tripNumberOfBags = numberOfBags
            priceTypeEstimateResponse = mutableMapOf()
            priceTypeEstimate(null)
        }
    }

    override fun onAddNumberOfBagsCancelledListener(numberOfBags: Int) {

    }

    override fun onDeRegisterFail() {

    }

    /**
     * Cancelling with no count (0) falls back to taximeter with tolls.
     */
    override fun onAddNumberOfPassengersCancelledListener(numberOfPassengers: Int) {
        if (numberOfPassengers == 0) {
            findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
            findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
        }
    }

    private fun showViewWithAnimation(view: View) {
        view.animation?.cancel()
        view.visible()
        // setListener(null) drops the hide animation's end listener, which would otherwise still
        // set the view gone when this animation ends.
        view.animate().alpha(1f).setDuration(300L).setListener(null)
    }

    /**
     * The view becomes gone only when the 300 ms fade ends.
     */
    private fun hideViewWithAnimation(view: View) {
        view.animation?.cancel()
        view.animate().alpha(0f).setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.gone()
                }
            })
    }

    /**
     * Opens the store page through the market scheme, falling back to the web page when no app
     * handles it, then closes the screen.
     */
    override fun onVersionError(error: String?){
        val listener = object : ConfirmationDialogListener{
            override fun onClick() {
                val appPackageName = packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (exception: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
                this@MainActivity.hideKeyboard()
                finish()
            }
        }

        showDialogWithAction(error.toString(), listener)


    }

    /**
     * Layout resource for this screen, supplied to BaseActivity.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_main
    }
}
