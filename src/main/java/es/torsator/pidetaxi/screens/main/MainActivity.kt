package es.torsator.pidetaxi.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AreaConfig
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.FavoritePlace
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
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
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
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.main.radar.RadarLiveData
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.paymentmethods.PaymentMethodBottomSheet
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesDialog
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsPresenter
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.TimeZone

import org.m0skit0.android.mapswrapper.CommonMap

class MainActivity :
    BaseActivity<MainContract.View, MainPresenter>(), MainContract.View,
    CompaniesContract.View,
    UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View,
    OnPaymentMethodSelection, OnPreferencesSelection, NoteDialogListener, LocationCommunicator,
    OnAddPromoClickListener, OnActivatePromoClickListener, FavoriteContract.View,
    OnFavoriteNameEnteredListener, OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener,
    OnAddNumberOfPassengersAndBagsClickListener, InProgressTripsContract.View {

    private val TAG = "MainActivity"

    override var toolbarType =
        ToolbarType.NO_TOOLBAR
    override var mPresenter: MainPresenter = MainPresenter()
    private var registerFCMPresenter: RegisterFCMPresenter? = null
    private var registerHMSPresenter: RegisterHMSPresenter? = null
    private var inProgressTripsPresenter: InProgressTripsPresenter? = null
    private val companiesPresenter by lazy { CompaniesPresenter() }
    private var userInfoPresenter: UserInfoPresenter? = null
    private var favoritePresenter: FavoritePresenter? = null
    private lateinit var compositeDisposable: CompositeDisposable

    private var paymentMethodBottomSheet: PaymentMethodBottomSheet? = null

    private var map: CommonMap? = null
    private val mapFragment by lazy {
        // This cast throws if the R.id.map fragment is missing or is not a LocationFragment. It is
        // resolved lazily on first use, after the layout exists.
        supportFragmentManager.findFragmentById(R.id.map) as LocationFragment
    }

    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var tripSubscriberPassword: String? = null
    private var tripPaymentMethod: String? = null

    /*** Trip Fields ***/
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null

    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null

    private var isTripPrepaid: Boolean? = null
    private var previousDestination: Address? = null
    private var lastPredictedArea: PredictedArea? = null
    private var zoneConfig: ZoneConfig? = null
    private var favoriteSelected: FavoritePlace? = null
    private val radarLiveData: RadarLiveData by lazy { RadarLiveData() }
    private var radarDisposable: Disposable? = null
    private var userTimestamp: String? = null
    private var subscriberInfo: SubscriberDataAccount? = null
    private var tripSubscriberConfig: SubscriberConfig? = null
    private var vehiclePreferences: List<Preference>? = null

    private var paymentMethods: List<PaymentMethod>? = null
    private var selectedVehiclePreferences: List<Preference>? = null
    private var tripPaymentLastThreeNumbers: String? = null
    private var tripPaymentCardBrand: String? = null
    private var tripUserPayPalEmail: String? = null
    private var tripRouteId: Int? = null
    private var tripTollsPrice: Double? = null
    private var tripAgreedPrice: Double? = null
    private var tripNumberOfBags: Int? = null
    private var isPickUpConfirmed = false
    private var scheduleTimeMilliseconds: Long? = null
    private var tripPromoId: String? = null
    private var isScheduledTrip = false
    private var isGooglePopularPlace = false

    private var tripNumberOfPassengers: Int = 0
    private var canScheduleTrip: Boolean? = null
    private var isDestinationMandatory: Boolean? = null
    private var subscriberPaymentMethod: String? = null

    private var paymentBottomSheetWasShown = false
    private var promo: Promo? = null

    private var gotAppSettings = false
    private var gotUserInfo = false

    private var googlePickupLocationIsPopularPlace = false
    private val mainReceiver by lazy { MainActivityReceiver() }
    private val stopRadarReceiver by lazy { StopRadarReceiver() }
    private var subscribeRulesPresenter = SubscriberRulesPresenter()
    private var company: Company? = null
    private var companyId: String? = null
    private var pickUpNote: String = ""
    private var hasCalculator: Boolean? = null
    private var taxiMeterEstimateIsBeingCalled = false
    private var isAppSubscriberSupported = false
    private var isCompanySubscriberSupported = false
    private var hasSubscriberAccounts = false

    private var denySimultaneousTrips: Boolean? = null

    /**
     * Starts with both AreaConfig flags true until a real config arrives.
     */
    private var areaConfig = AreaConfig(true, true)

    private var hasInsertedPassengers: Boolean? = false

    private var priceTypeEstimateResponse: Map<PaymentMethods, PriceTypeEstimateResponse> =
        mutableMapOf()



    /*** Broadcast Receivers ***/
    inner class MainActivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action falls through the when and does nothing.
            when (intent?.action) {
                "es.torsator.pidetaxi.tripScheduledBookedFailed" -> {
                    showScheduledTripFailed()
                }
            }
        }
    }

    inner class StopRadarReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "es.torsator.pidetaxi.stopRadar" -> {
                    stopRadar()
                }
            }
        }
    }

    private val subscriberRulesDialogListener =
        object : SubscriberRulesDialog.SubscriberRulesDialogListener {
            override fun onSubscriberRulesFilled(
                subscriberConfig: SubscriberConfig
            ) {
                // The filled config is stored before trip creation starts, so
                // validateStreetNameAndCreateTrip can read it.
                tripSubscriberConfig = subscriberConfig
                validateStreetNameAndCreateTrip()
                Log.e("SUBSCRIBER CONFIG", Gson().toJson(subscriberConfig))

            }
        }

    override fun onGettingUserInfoError() {
        val message = getString(R.string.error_couldnt_fetch_user_info_data)

        // The dialog cannot be cancelled. Without user info the only way out is logout.
        DialogUtils.showDialogWithActionNotCancelable(
            this, message, object :
                ConfirmationDialogListener {
                override fun onClick() {
                    logout()
                }
            }
        )
    }

    override fun onCancelOnMapClick() {
        super<LocationCommunicator>.onCancelOnMapClick()

    }

    override fun onUpdateFavoriteSuccess() {
        super<FavoriteContract.View>.onUpdateFavoriteSuccess()

    }

    /*** LifeCycle ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        // fullScreenWindow must run before super.onCreate, because requestWindowFeature only takes
        // effect before the content view is set; calling it later throws an
        // AndroidRuntimeException.
        fullScreenWindow()
        super.onCreate(savedInstanceState)

        companiesPresenter.attachView(this)

        initViews()
        initPresenters()
        init()
        startObservingRadar()
        initAppSettingsResponse()
        registerClientForFCM()

        // Records the device time-zone ID, for example "Europe/Madrid", instead of a UTC offset.
        userTimestamp = TimeZone.getDefault().id

    }

    override fun onResume() {
        super.onResume()
        // These flags are reset before getUserInfo, so each resume waits for a fresh user-info
        // response instead of trusting the one from an earlier visit.
        gotUserInfo = false
        hasInsertedPassengers = false
        getUserInfo()

        // The radar stays off after the pickup is confirmed. Resuming with a confirmed pickup does
        // not bring nearby vehicles back.
        if(!isPickUpConfirmed){
            reinitiateRadar()
        }

        updateSubscriberInfoList()

        this.let {
            // mainReceiver subscribes to five actions, but MainActivityReceiver only handles
            // tripScheduledBookedFailed; the other actions reach onReceive and are ignored.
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

    private fun checkUnpaidTrips(){
        // The unpaid-payments button is shown only when the stored list is not empty.
        if (LocalStorage.unPaidTripsList.size > 0) {
            findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).visible()
        } else {
            findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).gone()
        }
    }

    override fun onPause() {
        super.onPause()
        // Vehicles and the radar are cleared on every pause. onResume restarts the radar only
        // while the pickup is not confirmed, so a paused screen never keeps polling.
        clearVehicles()
        stopRadar()

        // These unregister calls match the two registrations in onResume. Registering on resume
        // and unregistering on pause keeps each receiver registered once and only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopRadarReceiver)
    }

    private fun stopRadar() {
        // Once a CompositeDisposable is disposed, it disposes every disposable added to it
        // afterwards straight away. stopRadar runs from onPause, onStop and the stop-radar
        // broadcast, so anything added to this container after the first call is dropped at once
        // unless compositeDisposable is reassigned.
        compositeDisposable.dispose()
        radarDisposable?.dispose()
    }

    override fun onStop() {
        super.onStop()
        stopRadar()
    }


    /*** Init ***/
    private fun initViews() {
        initDefaultPaymentMethod()

        // Payment options stay disabled until later data enables them.
        enablePaymentOptionsButtons(false)

    }

    private fun fullScreenWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    private fun updateSubscriberInfoList() {
        // This only runs once a company has been loaded. The !! on the pickup coordinates assumes
        // a pickup address always has a location, and the !! on subscriberInfo assumes the
        // presenter never returns null; either null throws here.
        if (company != null) {
            tripPickupAddress?.let {
                getCompany(
                    it.location?.latitude!!,
                    it.location?.longitude!!,
                    companyId
                )

            }
            // The subscriber list is refreshed through the presenter and written back onto the
            // company before the bottom sheet receives it, so the sheet shows the updated list.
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
        findViewById<TextView>(R.id.tvPayment).text = getString(R.string.label_choose_payment_method_title)

        // In the default state no payment method is chosen: the detail text is hidden and the icon
        // is cleared, with padding of 20 px above and below to fill the space.
        initPaymentLayout(isDefault = true)

        // Resetting to the default payment method also drops any applied promo.
        clearPromo()
    }

    private fun initPaymentLayout(isDefault: Boolean) {
        if (isDefault) {
            findViewById<TextView>(R.id.tvData).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.containerPayment).setPadding(0, 20, 0, 20)
            findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(0)
            findViewById<ImageView>(R.id.ivPaymentIcon).background = null
        } else {
            findViewById<TextView>(R.id.tvData).visibility = View.VISIBLE
            // Once a method is chosen, the detail line is shown and the padding is removed, so the
            // two-line layout takes the same height as the padded default.
            findViewById<ConstraintLayout>(R.id.containerPayment).setPadding(0, 0, 0, 0)
        }
    }

    private fun initCashPaymentMethod() {
        // This sets the value that is sent for the trip. The views below only mirror it.
        tripPaymentMethod = PaymentType.CASH.type

        findViewById<TextView>(R.id.tvPayment).text =
            getString(R.string.cash).toUpperCase()
        findViewById<TextView>(R.id.tvData).text = getString(R.string.currency_euro)
        findViewById<ImageView>(R.id.ivPaymentIcon).setImageResource(R.drawable.ic_cash)

        findViewById<ImageView>(R.id.ivPaymentIcon).setBackgroundResource(R.drawable.bg_cornered_cash)


    }
}
