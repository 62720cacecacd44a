/*
 * Shows a taxi trip in progress: a radar animation while a taxi is being searched for, then the
 * driver, vehicle, ETA, distance, status and map markers. Data comes from two sources that write
 * to the same fields and views: trip details fetched through the trip-details presenter on create
 * and on new intents, and live tracking messages observed on the shared MapTrackingLiveData. Only
 * the tracking path moves the taxi marker and, at the finalized status, builds extras and hands
 * over to the arrival or pay screen. Cancelling goes through the cancel-trip presenter, with a fee
 * lookup first for agreed-price trips. Local broadcasts, registered in onResume and unregistered
 * in onPause, turn booking and cancelling failures into dialogs.
 */
package es.torsator.pidetaxi.screens.tracking

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.customcomponents.views.Radar
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.CancelationPolicyResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.canceltrip.CancelTripContract
import es.torsator.pidetaxi.modules.canceltrip.CancelTripPresenter
import es.torsator.pidetaxi.screens.arrival.ArrivalActivity
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.location.LocationFragment
import es.torsator.pidetaxi.screens.location.MapData
import es.torsator.pidetaxi.screens.location.MapTrackingLiveData
import es.torsator.pidetaxi.screens.location.PickedLocation
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.pay.PayActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.payments.utils.TripType
import es.torsator.pidetaxi.screens.trips.details.TripDetailsContract
import es.torsator.pidetaxi.screens.trips.details.TripDetailsPresenter
import es.torsator.pidetaxi.screens.trips.utils.TripStatus
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CallUtils
import es.torsator.pidetaxi.utils.CancelUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import es.torsator.pidetaxi.utils.views.slideToTop

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_tracking.*

import org.m0skit0.android.mapswrapper.CommonMap
import org.m0skit0.android.mapswrapper.model.LatLng

/**
 * The activity is the view for three presenters: its own TrackingPresenter, held through the base
 * class, plus the lazily created trip-details and cancel-trip presenters. It is also the
 * LocationCommunicator of the map fragment, so map-ready and map-cancel events arrive here.
 */
class TrackingActivity : BaseActivity<TrackingContract.View, TrackingPresenter>(), TrackingContract.View, LocationCommunicator, CancelTripContract.View, TripDetailsContract.View {
    override var toolbarType = ToolbarType.NONE
    override var mPresenter: TrackingPresenter = TrackingPresenter()
    /**
     * Created on first use; onCreate attaches this view before any getTripDetails call, so results
     * always have a view to report to.
     */
    private val tripDetailsPresenter: TripDetailsPresenter by lazy { TripDetailsPresenter() }
    private val cancelTripPresenter: CancelTripPresenter by lazy { CancelTripPresenter() }

    private val TAG = "TrackingActivity"
    /**
     * Last trip details received from the server, stored by updateLayoutBasedOnStatus. They are
     * read by the cancellation-policy check, the call button and the final-price fallback, and are
     * null until the first fetch succeeds.
     */
    private var tripDetails: TripDetails? = null
    /**
     * Pickup point for the "my location" marker. It is built first from the intent's pickup
     * address and rebuilt from the server's pickup address when details arrive.
     */
    private var mPickedLocation: PickedLocation? = null
    private var destinationAddress: Address? = null
    private var pickupAddress: Address? = null
    private var destinationMarkerSet = true

    private var tripId: String? = null
    /**
     * Starts as an empty string and is only ever replaced by a non-null driver name from a
     * tracking message, so the non-null assertion when building the finalized extras holds.
     */
    private var driverName: String? = ""
    private var paymentMethod: String? = null
    private var paymentLastThreeNumbers: String? = null
    private var cardBrand: String? = null
    private var payPalEmail: String? = null
    private var paymentId: String? = null
    private var subscriberName: String? = null
    private var companyString: String? = null
    private var company: Company? = null
    private var subscriberId: String? = null
    private var subscriberUserId: String? = null
    private var subscriberEmail: String? = null
    private var tripType: String? = null
    /**
     * Both currency fields stay empty until a finalized tracking message fills them; empty values
     * fall back to the euro string resources.
     */
    private var currencySym: String? = ""
    private var currencyIso: String? = ""
    /**
     * Mirrors the last argument given to showSearchingForTaxiView; onResume checks it so that a
     * second radar timer is not started while the searching view is already shown.
     */
    private var isSearchingForATaxiShown = false

    /**
     * Returns MapTrackingLiveData.instance on every access, so this screen observes the same
     * shared instance as any other user of it.
     */
    private val mapLiveData: MapTrackingLiveData
        get(): MapTrackingLiveData  {
            return MapTrackingLiveData.instance
        }
    /**
     * Lazy, so one observer instance is registered, and it sends each emitted MapData to
     * onMapLocationsChange.
     */
    private val mapLiveDataObserver: Observer<MapData> by lazy { Observer<MapData> { onMapLocationsChange(it) } }


    private var myLocationIsDrawnOnMap = false

    /**
     * Drives the radar rings. A cancelled java.util.Timer cannot be scheduled again, so
     * showRadarView replaces it with a new Timer on each call.
     */
    private var timer: Timer = Timer()
    /**
     * Overwritten in getDataFromIntent with the extra, which may be null; updateUI compares it
     * with "taxiOnTheFlyActivity" to choose the waiting message.
     */
    private var comingFromScreen: String? = "Default"

    /**
     * Looks up the map fragment on first access. If no fragment with R.id.map is found, or it is
     * not a LocationFragment, the non-null cast throws.
     */
    private val locationFragment by lazy { supportFragmentManager.findFragmentById(R.id.map) as LocationFragment }

    /**
     * One instance, so the receiver registered in onResume is the same object unregistered in
     * onPause.
     */
    private val trackingReceiver: TrackingReceiver by lazy { TrackingReceiver() }

    override fun getContentLayout(): Int {
        return R.layout.activity_tracking
    }

    /**
     * The order matters: presenters are attached before details are requested, intent extras are
     * read before the searching view is chosen, and initViews sets the fragment's communicator
     * before tracking starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTripDetailsPresenter()
        initCancelTripPresenter()

        getDataFromIntent()

        // The status extra is a string parsed to an int. A value at or above TAXI_SENT hides the
        // searching view, a lower value or a missing extra shows the radar, and a non-numeric
        // value throws NumberFormatException.
        if (intent.hasExtra("tripStatus")){
            val status = intent.getStringExtra("tripStatus")
            if (status!!.toInt() >= TripStatus.TAXI_SENT.status)
                showSearchingForTaxiView(false)
            else
                showSearchingForTaxiView(true)
        } else {
            showSearchingForTaxiView(true)
        }

        // Both branches request trip details with the tripId from the intent; getTripDetails does
        // nothing while tripId is null.
        if (intent.hasExtra("comingFromScreen")) {
            getTripDetails()
        } else {
            tripId = intent.getStringExtra("tripId")

            getTripDetails()
        }


        initViews()
        startTracking()
    }

    /**
     * Copies the booking extras into fields. Company, pickup and destination arrive as JSON
     * strings and are parsed with Gson; a missing company extra leaves company null.
     */
    private fun getDataFromIntent() {
        val intent = intent

        tripId = intent.getStringExtra("tripId")
        paymentMethod = intent.getStringExtra("paymentMethod")
        paymentLastThreeNumbers = intent.getStringExtra("paymentLastThreeNumbers")
        cardBrand = intent.getStringExtra("cardBrand")
        payPalEmail = intent.getStringExtra("payPalEmail")
        paymentId = intent.getStringExtra("paymentId")
        subscriberName = intent.getStringExtra("subscriberName")
        companyString = intent.getStringExtra("company")
        val gson = Gson()
        company = gson.fromJson(companyString, Company::class.java)

        val pickupAddressStr = intent.getStringExtra("pickupAddress")
        pickupAddress = pickupAddressStr?.let { gson.fromJson(it, Address::class.java) }

        val destinationAddressStr = intent.getStringExtra("destinationAddress")
        destinationAddress = destinationAddressStr?.let { gson.fromJson(it, Address::class.java) }

        comingFromScreen = intent.getStringExtra("comingFromScreen")
        tripType = intent.getStringExtra("tripType")




        // The pickup's location, latitude and longitude are force-unwrapped, so a pickup address
        // without coordinates throws here.
        pickupAddress?.let {
            mPickedLocation = PickedLocation(it.location!!.latitude!!, it.location!!.longitude!!, it.mapName)




            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            Log.d("topActivity", "CURRENT Activity ::" + componentInfo!!.className)

            taskInfo[0].topActivity?.packageName


        }
    }

    /**
     * Picks up a new tripId when the intent says a trip was just booked, that its status is still
     * below TAXI_SENT (radar re-shown if hidden), or that the status was updated. onNewIntent
     * replaces the intent before this runs, so these checks see the latest extras.
     */
    override fun onResume() {
        super.onResume()

        if (intent.getBooleanExtra("tripBooked", false) || (intent.getStringExtra("tripStatus") != null && intent.getStringExtra("tripStatus")!!.toInt() < TripStatus.TAXI_SENT.status)) {
            if (!isSearchingForATaxiShown)
                showSearchingForTaxiView(true)

            tripId = intent.getStringExtra("tripId")
        }
        else if (intent.getBooleanExtra("tripStatusUpdated", false)) {
            tripId = intent.getStringExtra("tripId")
        }

        // Lists every action TrackingReceiver handles. LocalBroadcastManager only delivers
        // broadcasts sent within this app's process.
        val receiverFilter = IntentFilter()
        receiverFilter.addAction("es.torsator.pidetaxi.tripCancelingFailed")
        receiverFilter.addAction("es.torsator.pidetaxi.tripBookingFailed")
        receiverFilter.addAction("es.torsator.pidetaxi.tripBookingFailedUserBlocked")
        receiverFilter.addAction("es.torsator.pidetaxi.tripBookingFailedVehicleDoesntExist")
        receiverFilter.addAction("es.torsator.pidetaxi.tripBookingFailedVehicleBusy")
        receiverFilter.addAction("es.torsator.pidetaxi.tripBookingFailedDestinationMandatory")
        receiverFilter.addAction("es.torsator.pidetaxi.invalidPickUpTooCloseToStand")
        LocalBroadcastManager.getInstance(this).registerReceiver(trackingReceiver, receiverFilter)
    }

    /**
     * Stops the radar timer and unregisters the receiver that onResume registered, keeping the two
     * calls paired across each resume and pause.
     */
    override fun onPause() {
        super.onPause()
        timer.cancel()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackingReceiver)
    }

    private fun initTripDetailsPresenter() {
        tripDetailsPresenter.attachView(this)
    }

    private fun initCancelTripPresenter() {
        cancelTripPresenter.attachView(this)
    }

    /**
     * The bottom cancel text and the map's cancel view, through onCancelOnMapClick, both go
     * through checkIfHasCancelationPolicy, so every cancel follows the same policy rule.
     */
    private fun initViews() {
        locationFragment.setLocationCommunicator(this)
        locationFragment.showCancelView()

        cancelTv.setOnClickListener { checkIfHasCancelationPolicy() }

        cvBackButton.setOnClickListener{
            hideKeyboard()

            finish()
        }

        ivBack.setOnClickListener{
            hideKeyboard()

            finish()
        }

        // Logs an analytics event, then dials the company phone from the last trip details; before
        // details load, that phone is null.
        ibCall.setOnClickListener {
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.TRACKING_COMPANY_CALL_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_COMPANY_CALL.key)

            CallUtils.initateCallingSequence(tripDetails?.tripCompany?.companyData?.phone, this)
        }
    }

    /**
     * Only a trip whose isAgreedPrice is true fetches a cancellation fee before cancelling. A null
     * or false value goes straight to the plain confirmation and cancel.
     */
    private fun checkIfHasCancelationPolicy() {
        if (tripDetails?.isAgreedPrice != null && tripDetails?.isAgreedPrice == true)
            getCancelationPolicy()
        else
            cancelTrip()
    }

    /**
     * Fills the company, payment row and pickup marker from server details, then hands the
     * status-specific layout to updateLayoutBasedOnStatus. Its only caller is
     * onGettingTripDetailsSuccess.
     */
    private fun updateUI(tripDetails: TripDetails?) {
        if (tripDetails?.pickupAddress?.cityName == "Madrid")
            ivTaxi.setImageResource(R.drawable.taxi_white)

        tvCompany.text = tripDetails?.tripCompany?.name

        if (comingFromScreen == "taxiOnTheFlyActivity") {
            tvWaitingMsg.setText(R.string.msg_applying_subscriber_account_details)
        }

        val paymentId = tripDetails?.paymentId

        paymentMethodDataTv.gone()

        // paymentMethod was just copied from the server details by the caller; a null method
        // throws here.
        paymentTypeTv.setText(PaymentUtils.getPaymentTextResId(paymentMethod!!))

        if (paymentMethod == PaymentType.CASH.type) {
            paymentTypeIv.setImageResource(R.drawable.ic_cash)

        } else if (paymentMethod == PaymentType.CREDIT_IN_TAXI.type) {
            paymentTypeIv.setImageResource(R.drawable.ic_credit_in_taxi)

        } else if (paymentMethod == PaymentType.CREDIT_CARD.type) {
            // For card payments, the stored card whose id matches the trip's paymentId replaces
            // the last digits and brand taken from the intent. With no match, the intent values
            // stay.
            val creditCardsInfoList = LocalStorage.getUser()?.creditCardsInfo
            val creditCardsInfo = creditCardsInfoList?.filter { it.id == paymentId }
            if (creditCardsInfo != null && creditCardsInfo.isNotEmpty()) {
                paymentLastThreeNumbers = creditCardsInfo[0].data?.cardNumberLastThreeDigits
                cardBrand = creditCardsInfo[0].data?.cardBrand
            }

            paymentTypeTv.text = String.format(getString(R.string.format_cc), paymentLastThreeNumbers)
            cardBrand?.let{
                // Spaces are removed before the brand icon is looked up; for example "American
                // Express" is looked up as "AmericanExpress".
                paymentTypeIv.setImageResource(PaymentUtils.getCardBrandResId(it.replace(" ", "")))
            }

        } else if (paymentMethod == PaymentType.PAY_PAL.type) {
            // The PayPal email from the intent wins. Otherwise the stored PayPal entry whose id
            // matches paymentId supplies it. With neither, the text keeps the label set from
            // getPaymentTextResId.
            if (!payPalEmail.isNullOrEmpty()) {
                paymentTypeTv.text = payPalEmail

            } else if (paymentId != null) {
                LocalStorage.getUser()?.payPalInfo?.let {
                    it.forEach { payPalInfo ->
                        if (payPalInfo.id == paymentId) {
                            payPalEmail = payPalInfo.data?.payer?.payerInfo?.email

                            paymentTypeTv.text = payPalInfo.data?.payer?.payerInfo?.email
                        }
                    }
                }
            }

            paymentTypeIv.setImageResource(R.drawable.ic_pay_pal)

        } else if (paymentMethod == PaymentType.SUBSCRIBER.type) {
            paymentTypeTv.text = subscriberName
            paymentTypeIv.setImageResource(R.drawable.ic_subscriber)
        }

        // Server pickup coordinates replace the intent ones and draw the pickup marker. The same
        // force-unwraps apply, so a missing coordinate throws.
        tripDetails?.pickupAddress?.let {
            mPickedLocation = PickedLocation(it.location!!.latitude!!, it.location!!.longitude!!, it.mapName)
            mPickedLocation?.longitude?.let { locationFragment.addMyLocationMarker(LatLng(mPickedLocation!!.latitude, mPickedLocation!!.longitude)) }
            myLocationIsDrawnOnMap = true


            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            Log.d("topActivity", "CURRENT Activity ::" + componentInfo?.className)

            taskInfo[0].topActivity?.packageName
        }

        updateLayoutBasedOnStatus(tripDetails)
    }

    /**
     * Stores the details for later readers, then switches the layout on the numeric status.
     * Statuses not listed here, such as FINALIZED, only update the call button and the stored
     * details.
     */
    private fun updateLayoutBasedOnStatus(tripDetails: TripDetails?) {
        this.tripDetails = tripDetails

        CallUtils.changeVisibilityOfCallImageViewBasedOnPhone(rlCallButton, tripDetails?.tripCompany?.companyData?.phone)

        when (tripDetails?.status) {
            TripStatus.TAXI_SENT.status -> {
                bottomSheetTripInfo.visible()
                tbCarInfo.gone()
                tvCancelOnMap.visible()

                // The ETA string is parsed to a Long. Example: "0" leaves the previous ETA text,
                // while "abc" or a null ETA parses to null, passes the != 0 test and sets the text
                // to null, clearing it.
                val etaLong = tripDetails?.eta?.toLongOrNull()
                tvStatus.text = String.format(getString(R.string.trip_status_sent))

                if (etaLong?.toInt() != 0)
                    etaTv.text = etaLong?.let { TripUtils.getArrivalDuration(it) }
            }

            TripStatus.TAXI_ON_WAY.status -> {
                updateBottomSheetDetailsFromEndPoint(tripDetails)
                distanceEtaLayout.visible()
                tvCancelOnMap.visible()

                tvStatus.text = String.format(getString(R.string.format_tracking_status_taxi_on_way))

                val etaLong = tripDetails?.eta?.toLongOrNull()
                if (etaLong?.toInt() != 0) {
                    etaTv.text = etaLong?.let { TripUtils.getArrivalDuration(it) }
                }
            }

            TripStatus.TAXI_ARRIVED.status -> {
                distanceEtaLayout.gone()
                updateBottomSheetDetailsFromEndPoint(tripDetails)
                tvCancelOnMap.visible()

                tvStatus.setText(TripStatus.getStringResValue(tripDetails!!.status))
            }

            TripStatus.CLIENT_DID_NOT_SHOW_UP.status -> {
                distanceEtaLayout.gone()
                updateBottomSheetDetailsFromEndPoint(tripDetails)
                tvCancelOnMap.gone()

                tvStatus.setText(TripStatus.getStringResValue(tripDetails!!.status))
            }

            TripStatus.ON_BOARD.status -> {
                distanceEtaLayout.gone()
                updateBottomSheetDetailsFromEndPoint(tripDetails)
                tvCancelOnMap.gone()

                destinationMarkerSet = !destinationMarkerSet
                // Draws the destination from the intent's address, not the server's, and removes
                // the pickup marker because the passenger is on board.
                destinationAddress?.let { da -> da.location?.let {locationFragment.addDestinationMarker(LatLng(it.latitude!!, it.longitude!!)) } }

                tvStatus.setText(TripStatus.getStringResValue(tripDetails!!.status))
                locationFragment.removeMyLocationMarker()
            }

            // Both cancel statuses show a dialog that cannot be dismissed, and its button is the
            // only way this path closes the screen.
            TripStatus.CANCELED.status, TripStatus.DISPATCHER_CANCELED.status -> {
                DialogUtils.showDialogWithActionNotCancelable(this, this.getString(R.string.notification_trip_canceled_body), object : ConfirmationDialogListener {
                    override fun onClick() {
                        this@TrackingActivity.hideKeyboard()
                        finish()
                    }
                })
            }
        }
    }

    private fun getTripDetails() {
        Log.d(TAG, ">>>Initiate Get Trip Details -> tripId = " + tripId)

        tripId?.let { tripDetailsPresenter.getTripDetails(it) }
    }

    /**
     * Hiding cancels the radar timer. Showing starts a fresh one through showRadarView on every
     * call, which is why callers check isSearchingForATaxiShown first.
     */
    private fun showSearchingForTaxiView(show: Boolean) {
        isSearchingForATaxiShown = show

        if (show) {
            searchingTaxiLayout.visible()

            showRadarView()

            if (tripType == TripType.TAXI_ON_THE_FLY.type)
                tvWaitingMsg.text = getString(R.string.msg_applying_subscriber_account_details)
        } else {
            searchingTaxiLayout.gone()

            timer.cancel()
        }
    }

    // Adds a new radar ring every 1.5 seconds
    private fun showRadarView() {
        timer = Timer()

        slideToTop(ivTaxi)

        // The first ring appears after 1500 ms. TimerTask runs on the timer's background thread,
        // so view changes are posted with runOnUiThread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    val rv = Radar(this@TrackingActivity)
                    rlRadar.addView(rv)

                    // If there are too many RadarViews drawn, remove the oldest ones
                    if (rlRadar.childCount > 7)
                        // This keeps child 0 and drops the four oldest rings after it. Example:
                        // the 8th child makes childCount 8, which is more than 7, and removing
                        // indexes 1 to 4 leaves 4 children: child 0 and the three newest rings.
                        rlRadar.removeViews(1, 4)
                }
            }
        }, 1500L, 1500L)
    }

    /**
     * After the user confirms, logs analytics and asks the presenter to cancel. Success arrives in
     * onCancelTripSuccess; nothing happens while tripId is null.
     */
    private fun cancelTrip() {
        CancelUtils.showCancelationPolicyDialogWithListener(this, object : ConfirmationDialogListener {
            override fun onClick() {
                AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this@TrackingActivity), FirebaseAnalyticsMethodValue.CANCEL_BOOKED_TRIP_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_CANCEL.key)

                tripId?.let { cancelTripPresenter.cancelTrip(it) }
            }
        })
    }

    /**
     * After the first confirmation, the policy is fetched. onGettingCancelationPolicySuccess then
     * shows the fee, and a second confirmation there performs the actual cancel.
     */
    private fun getCancelationPolicy() {
        CancelUtils.showCancelationPolicyDialogWithListener(this, object : ConfirmationDialogListener {
            override fun onClick() {
                tripId?.let { cancelTripPresenter.getCancelationPolicy(it) }
            }
        })
    }

    private fun startTracking() {
        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is removed on destroy. On becoming active, LiveData also delivers its latest
        // value, which may belong to another trip.
        mapLiveData.observe(this, mapLiveDataObserver)
    }

    private fun onMapLocationsChange(it: MapData?) {
        it?.let {
            // Messages for any other trip are ignored, so the shared LiveData can carry updates
            // for several trips.
            if (tripId == it.trackingPushMessage?.tripId) {
                it.trackingPushMessage?.trackingInfo?.let { info ->
                    val trackingInfo = it.trackingPushMessage?.trackingInfo
                    val status = it.trackingPushMessage?.trackingInfo?.status
                    // Keeps the latest non-null driver name for the finalized extras.
                    it.trackingPushMessage?.trackingInfo?.taxiData?.taxiDriverName?.let{ driverName = it }
                    // A status that is missing or not a number leaves the searching view as it is.
                    if (status?.toIntOrNull()?.let { s -> s >= TripStatus.TAXI_SENT.status } == true) {
                        showSearchingForTaxiView(false)
                    }
                    val tvEta = findViewById<PideTaxiTextView>(R.id.etaTv)
                    if(tvEta.text.isNullOrEmpty())
                        tvEta.text = ""
                    val tvDriverName = findViewById<TextView>(R.id.tvDriveName)
                    if(tvDriverName.text.isNullOrEmpty())
                        tvDriverName.text = ""


                    // Applies the same statuses as updateLayoutBasedOnStatus, but from tracking
                    // data, and also moves the taxi marker. Here the ETA is set whenever it
                    // parses, including 0. A missing or non-numeric status matches no branch.
                    when (status?.toIntOrNull()) {
                        TripStatus.TAXI_SENT.status -> {
                            bottomSheetTripInfo.visible()
                            tbCarInfo.gone()
                            tvCancelOnMap.visible()

                            updateBottomSheetDetails(trackingInfo)

                            tvStatus.text = String.format(getString(R.string.trip_status_sent))

                            val etaLong = trackingInfo?.eta?.toLongOrNull()
                            etaLong?.let { etaTv.text = TripUtils.getArrivalDuration(it) }

                            // Before the passenger is on board, the destination marker is removed
                            // so only the pickup and taxi markers show.
                            locationFragment.removeDestinationMarker()
                        }

                        TripStatus.TAXI_ON_WAY.status -> {
                            updateBottomSheetDetails(trackingInfo)
                            distanceEtaLayout.visible()
                            tvCancelOnMap.visible()

                            tvStatus.text = String.format(getString(R.string.format_tracking_status_taxi_on_way))

                            val etaLong = trackingInfo?.eta?.toLongOrNull()
                            etaLong?.let { etaTv.text = TripUtils.getArrivalDuration(it) }

                            locationFragment.removeDestinationMarker()
                        }

                        TripStatus.TAXI_ARRIVED.status -> {
                            distanceEtaLayout.gone()
                            updateBottomSheetDetails(trackingInfo)
                            tvCancelOnMap.visible()

                            // This branch matched the parsed value, so parseInt receives the same
                            // numeric string.
                            tvStatus.setText(TripStatus.getStringResValue(Integer.parseInt(status)))

                            locationFragment.removeDestinationMarker()
                        }

                        TripStatus.CLIENT_DID_NOT_SHOW_UP.status -> {
                            distanceEtaLayout.gone()
                            updateBottomSheetDetails(trackingInfo)
                            tvCancelOnMap.gone()

                            tvStatus.setText(TripStatus.getStringResValue(Integer.parseInt(status)))

                            locationFragment.removeDestinationMarker()
                        }

                        TripStatus.ON_BOARD.status -> {
                            distanceEtaLayout.gone()
                            updateBottomSheetDetails(trackingInfo)
                            tvCancelOnMap.gone()

                            destinationMarkerSet = !destinationMarkerSet
                            // At boarding, the destination comes from the tracking message's
                            // address, whereas the details path uses the intent's.
                            info.destinationAddress?.let {it.location?.let {locationFragment.addDestinationMarker(LatLng(it.latitude!!, it.longitude!!)) } }

                            tvStatus.setText(TripStatus.getStringResValue(Integer.parseInt(status)))

                            locationFragment.removeMyLocationMarker()
                        }

                        // A finished trip collects everything the next screen needs into string
                        // extras and leaves this screen; which screen depends on the payment
                        // method.
                        TripStatus.FINALIZED.status -> {
                            tvCancelOnMap.gone()

                            trackingInfo?.finalPrice

                            currencySym = trackingInfo?.currencySymbol ?: ""
                            if (currencySym!!.isEmpty())
                                currencySym = getString(R.string.currency_euro_symbol)

                            currencyIso = trackingInfo?.currencyIso ?: ""
                            if (currencyIso!!.isEmpty())
                                currencyIso = getString(R.string.currency_euro)

                            val intentExtras = HashMap<String, String>()

                            // Equals this screen's tripId, because of the check at the top of this
                            // method.
                            it.trackingPushMessage?.tripId?.let { tripId -> intentExtras.put("tripId", tripId) }
                            // The price is taken from the push message, or from the cached trip
                            // details when the push has none. Example: 12.5 is formatted as
                            // "12.50", using the default locale for the decimal separator. A null
                            // price formats as "null".
                            val pushFinalPrice = trackingInfo?.finalPrice?.toDoubleOrNull()
                            val finalPrice = String.format("%.2f", pushFinalPrice ?: tripDetails?.finalPrice)
                            intentExtras.put("finalPrice", finalPrice)
                            info.discountType?.let { discountType -> intentExtras["discountType"] = discountType }

                            // The original price and discount value are forwarded only when a
                            // discount type came with the message.
                            if (info.discountType != null) {
                                info.originalPrice?.let { originalPrice -> intentExtras["originalPrice"] = originalPrice }
                            }

                            if (info.discountType != null) {
                                info.discountValue?.let { discountValue -> intentExtras["discountValue"] = discountValue }
                            }

                            paymentLastThreeNumbers?.let { num -> intentExtras.put("paymentLastThreeNumbers", num) }
                            intentExtras.put("currencyIso", currencyIso!!)
                            cardBrand?.let { intentExtras.put("cardBrand", it) }
                            payPalEmail?.let { intentExtras.put("payPalEmail", it) }
                            subscriberName?.let { intentExtras.put("subscriberName", it) }
                            intentExtras.put("driverName", driverName!!)
                            intentExtras.put("currencySymbol", currencySym!!)
                            companyString?.let { intentExtras.put("company", it) }
                            info.paymentMethod?.let { intentExtras.put("paymentMethod", it) }
                            subscriberId?.let { intentExtras.put("subscriberId", it) }
                            subscriberUserId?.let { intentExtras.put("subscriberUserId", it) }
                            subscriberEmail?.let { intentExtras.put("subscriberEmail", it) }
                            intentExtras.put("comingFromScreen", "comingFromScreen")

                            // Cash, credit in taxi and subscriber trips go to ArrivalActivity.
                            // Card and PayPal trips go there only when paid is true, and to
                            // PayActivity when it is false or missing. Any other or null method
                            // matches the empty branch and the screen stays open.
                            when (info.paymentMethod) {
                                PaymentType.CASH.type, PaymentType.CREDIT_IN_TAXI.type, PaymentType.SUBSCRIBER.type -> {
                                    navigateToWithIntentExtras(ArrivalActivity::class.java, intentExtras)
                                    hideKeyboard()
                                    finish()
                                }
                                PaymentType.CREDIT_CARD.type, PaymentType.PAY_PAL.type -> {
                                    trackingInfo?.paid?.let {
                                        if (it)
                                            navigateToWithIntentExtras(ArrivalActivity::class.java, intentExtras)    // if the user has already paid
                                        else
                                            navigateToWithIntentExtras(PayActivity::class.java, intentExtras)    // if the user has not paid yet
                                    } ?: navigateToWithIntentExtras(PayActivity::class.java, intentExtras)    // if there is no 'paid' key

                                    hideKeyboard()
                                    finish()
                                }
                                else -> {
                                }
                            }
                        }

                        // Cancellation and integration errors close the screen at once, without
                        // the dialog shown on the details path.
                        TripStatus.CANCELED.status, TripStatus.DISPATCHER_CANCELED.status, TripStatus.INTEGRATIONERROR.status-> {
                            hideKeyboard()
                            finish()
                        }
                    }
                }

                // The canceled flag on MapData closes the screen whether or not tracking info came
                // with it, but only for messages about this trip.
                if (it.canceled) {
                    hideLoading()
                    hideKeyboard()
                    finish()
                }
            }
        }
    }

    /**
     * Fills the driver and vehicle rows from server details. The distance is always labelled "km";
     * for example, distance "3.2" is formatted with "3.2" and "km", and an empty or null distance
     * clears the text.
     */
    private fun updateBottomSheetDetailsFromEndPoint(tripDetails: TripDetails?) {
        bottomSheetTripInfo.visible()

        tbCarInfo.visible()

        Log.d(TAG, ">> TripDetails -> $tripDetails")

        tvCompany.text = tripDetails?.tripCompany?.name
        tvDriveName.text = tripDetails?.taxiDriverName
        tvCarModel.text = tripDetails?.vehicleDescription
        tvCarNumber.text = tripDetails?.vehiclePlateNumber
        tvNumber.text = tripDetails?.taxiNumber
        val etaLong = tripDetails?.eta?.toLongOrNull()

        etaLong?.let { etaTv.text = TripUtils.getArrivalDuration(it) }


        val tvDrivName = findViewById<TextView>(R.id.tvDriveName)
        val txt = tvDrivName.text
        val isEmpty = txt.isNullOrEmpty()
        if(isEmpty)
            tvDrivName.text = ""

        if (!tripDetails?.distance.isNullOrEmpty())
            distanceTv.text = String.format(getString(R.string.format_tracking_distance), tripDetails?.distance.toString(), "km")
        else
            distanceTv.text = ""

    }

    /**
     * Tracking-message counterpart of updateBottomSheetDetailsFromEndPoint; it also moves the taxi
     * marker and takes the distance unit from the message.
     */
    private fun updateBottomSheetDetails(trackingInfo: TrackingInfo?) {
        bottomSheetTripInfo.visible()

        tbCarInfo.visible()

        // Update taxi marker location
        trackingInfo?.let {
            // Both coordinates must parse as doubles, and neither may parse as the integer 0.
            // Example: "40.41" passes because toIntOrNull returns null for it, while "0" is
            // rejected.
            if (it.latitude != null && it.latitude!!.toDoubleOrNull() != null && it.latitude!!.toIntOrNull() != 0
                    && it.longitude != null && it.longitude!!.toDoubleOrNull() != null && it.longitude!!.toIntOrNull() != 0)
                locationFragment.updateTaxiMarker(LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble()))
        }

        trackingInfo?.taxiData?.let {
            // The company name comes from the company JSON in the intent, not from the tracking
            // message.
            tvCompany.text = company?.name
            tvDriveName.text = it.taxiDriverName
            tvCarModel.text = it.vehicleDescription
            tvCarNumber.text = it.vehiclePlateNumber
            tvNumber.text = it.taxiNumber


            val tvDrivName = findViewById<TextView>(R.id.tvDriveName)
            val txt = tvDrivName.text
            val isEmpty = txt.isNullOrEmpty()
            if(isEmpty)
                tvDrivName.text = ""


            val etaLong = it.eta?.toLongOrNull()
            etaLong?.let { etaTv.text = TripUtils.getArrivalDuration(it) }

            // The distance is shown only when both value and unit are non-empty; otherwise the
            // text is cleared.
            if (!it.distanceUnit.isNullOrEmpty() && !it.distance.isNullOrEmpty())
                distanceTv.text = String.format(getString(R.string.format_tracking_distance), it.distance.toString(), it.distanceUnit)
            else
                distanceTv.text = ""
        }
    }

    override fun onMapReady(map: CommonMap) {
        // Cuando arranca el Fragment buscamos marcar la posicion donde se debe tomar el Taxi
        mPickedLocation?.let {
            it.longitude?.let { lon -> locationFragment.addMyLocationMarker(LatLng(it.latitude, it.longitude)) }
            myLocationIsDrawnOnMap = true
        }

        // Destination marker from the intent's address; its coordinates are force-unwrapped, so an
        // address with a location but no latitude or longitude throws.
        destinationAddress?.let { das -> das.location?.let {das.location?.let { locationFragment.addDestinationMarker(LatLng(it.latitude!!, it.longitude!!)) } }}

        val handler = Handler()
        val runnable = Runnable {
        }

        handler.postDelayed(runnable, 3000)
    }

    /**
     * The map's cancel action goes through the same agreed-price check as the bottom cancel text.
     */
    override fun onCancelOnMapClick() {
        checkIfHasCancelationPolicy()
    }

    private fun navigateToPayScreen(bundle: Bundle) {
        navigateToWithFinish(PayActivity::class.java, bundle)
    }

    private fun navigateToArrivalScreen(bundle: Bundle) {
        navigateToWithFinish(ArrivalActivity::class.java, bundle)
    }

    /**
     * Copies server details into the views and fields. The subscriber ids are kept for the
     * finalized extras, and a status at or above TAXI_SENT hides the searching view.
     */
    override fun onGettingTripDetailsSuccess(tripDetails: TripDetails) {
        if (tripDetails.tripType == TripType.TAXI_ON_THE_FLY.type)
            tvWaitingMsg.setText(R.string.msg_applying_subscriber_account_details)

        if (tripDetails.status >= TripStatus.TAXI_SENT.status)
            showSearchingForTaxiView(false)

        tripDetails.taxiDriverName?.let { tvDriveName.text = it }

        tripDetails.vehicleDescription?.let { tvCarModel.text = it }
        tvNumber.text = tripDetails.taxiNumber
        tripDetails.vehiclePlateNumber?.let { tvCarNumber.text = it }
        tripDetails.subscriberConfig
        tvCompany.text = tripDetails.tripCompany?.name
        this.subscriberId = tripDetails.subscriberId
        this.subscriberUserId = tripDetails.subscriberUserId

        tripDetails.pickupAddress.let {
            // Rebuilds the pickup point from the server; missing coordinates throw on the
            // force-unwraps.
            mPickedLocation = PickedLocation(it.location!!.latitude!!, it.location!!.longitude!!, it.mapName)
        }


        // Must come before updateUI, which force-unwraps paymentMethod and branches on it.
        paymentMethod = tripDetails.paymentMethod

        updateUI(tripDetails)
    }

    override fun onCancelTripSuccess() {
        // After a successful cancel, the user is sent to MainActivity.
        navigateTo(MainActivity::class.java, true)
    }

    override fun onGettingCancelationPolicySuccess(cancelationPolicy: CancelationPolicyResponse) {
        // currentFee is force-unwrapped, so a policy response without a fee throws. Confirming the
        // fee dialog cancels the trip whose id was captured when the response arrived.
        tripId?.let { tripId1 -> cancelationPolicy.currentFee!!.let { currentFee -> CancelUtils.showCancelationPolicyDialogWithFee(currentFee, this, object : ConfirmationDialogListener {
            override fun onClick() {
                cancelTripPresenter.cancelTrip(tripId1)
            }
        }) } }
    }

    override fun showTripInfoAndTracking() {
        bottomSheetTripInfo.visible()
    }

    /**
     * Replaces the activity's intent so onResume, which runs afterwards, reads the new extras. A
     * different tripId starts a fresh TrackingActivity with only that id and finishes this one.
     * The same id only refetches details.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        this.intent = intent

        if (intent?.getStringExtra("tripId") != tripId) {
            val intentExtras = HashMap<String, String>()
            intent?.getStringExtra("tripId")?.let {
                intentExtras["tripId"] = it

                navigateToWithIntentExtras(TrackingActivity::class.java, intentExtras)

                hideKeyboard()
                finish()
            }

            intent?.getStringExtra("tripId")?.let {
                Log.d(TAG, ">>>Initiate 'onNewIntent' Get Trip Details -> tripId = " + tripId)

                // A details request for the new id is still sent through this instance's
                // presenter.
                tripDetailsPresenter.getTripDetails(it)
            }
        } else {
            tripId = intent?.getStringExtra("tripId")
            getTripDetails()
        }

        // Switches the waiting message when the new intent is for a taxi-on-the-fly trip.
        if (intent?.getStringExtra("tripType") == TripType.TAXI_ON_THE_FLY.type)
            tvWaitingMsg.setText(R.string.msg_applying_subscriber_account_details)
    }

    /**
     * Declared inner so its callbacks can call the activity's getString, showDialogWithAction and
     * finish. Every booking-failure action shows a dialog whose button closes the screen.
     */
    inner class TrackingReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getAction()) {
                "es.torsator.pidetaxi.tripBookingFailed" -> showDialogWithAction(getString(R.string.error_booking_failed),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.tripBookingFailedUserBlocked" -> showDialogWithAction(getString(R.string.error_booking_failed_user_blocked),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.tripBookingFailedVehicleDoesntExist" -> showDialogWithAction(getString(R.string.error_booking_failed_vehicle_doesnt_exist),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.tripBookingFailedVehicleBusy" -> showDialogWithAction(getString(R.string.error_booking_failed_vehicle_busy),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.tripBookingFailedDestinationMandatory" -> showDialogWithAction(getString(R.string.error_booking_failed_destination_mandatory),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.invalidPickUpTooCloseToStand" -> showDialogWithAction(getString(R.string.error_invalid_pickup_too_close_to_stand),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                this@TrackingActivity.hideKeyboard()

                                finish()
                            }
                        })

                "es.torsator.pidetaxi.tripCancelingFailed" -> showDialogWithAction(getString(R.string.error_canceling_trip_failed), object : ConfirmationDialogListener {
                    override fun onClick() {
                    }
                })
            }
        }
    }
}
