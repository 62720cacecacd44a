/*
 * Shows one past trip, loaded by id. The trip details presenter fetches the trip; the success
 * callback stores it and fills the text fields, price, map markers and buttons, and starts a
 * company lookup. The activity is also the view for the invoice, companies and main presenters.
 * "Go again" copies the loaded trip into a new create-trip request, which may pass through a
 * subscriber rules dialog and street-name sheets before it is sent; success opens tracking. Pay
 * and invoice buttons open other screens with extras built from the same details, so nearly every
 * handler needs the trip to have loaded first.
 */
package es.torsator.pidetaxi.screens.trips.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.annotation.DrawableRes

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.companies.CompaniesPresenter
import es.torsator.pidetaxi.modules.createinvoice.CreateInvoiceContract
import es.torsator.pidetaxi.modules.createinvoice.CreateInvoicePresenter
import es.torsator.pidetaxi.screens.arrival.ArrivalActivity
import es.torsator.pidetaxi.screens.main.MainContract
import es.torsator.pidetaxi.screens.main.MainPresenter
import es.torsator.pidetaxi.screens.main.OnStreetNameEnteredListener
import es.torsator.pidetaxi.screens.main.StreetNameBottomSheet
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.pay.PayActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.TripType
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesDialog
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.taxprofile.listing.TaxProfileListActivity
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.screens.trips.listener.TripStatusCallBack
import es.torsator.pidetaxi.screens.trips.utils.TripStatus
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CallUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.DateUtils
import es.torsator.pidetaxi.utils.VehiclePreferencesUtils
import es.torsator.pidetaxi.utils.extensions.NAIfEmpty
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

import java.util.HashMap
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_trip_details.*

import org.m0skit0.android.mapswrapper.CameraUpdateFactory
import org.m0skit0.android.mapswrapper.CommonMap
import org.m0skit0.android.mapswrapper.OnMapReadyCallback
import org.m0skit0.android.mapswrapper.SupportMapFragment
import org.m0skit0.android.mapswrapper.model.BitmapDescriptorFactory
import org.m0skit0.android.mapswrapper.model.LatLng
import org.m0skit0.android.mapswrapper.model.LatLngBounds
import org.m0skit0.android.mapswrapper.model.MarkerOptions

/**
 * Serves as the view for several presenters and as the map, street-name and trip-status callback.
 * All of them share the mutable fields below, so callbacks can arrive in any order relative to the
 * map and the company lookup.
 */
class TripDetailsActivity : BaseActivity<TripDetailsContract.View, TripDetailsPresenter>(), TripDetailsContract.View,
        TripStatusCallBack, CreateInvoiceContract.View, CompaniesContract.View, OnMapReadyCallback, MainContract.View,
        OnStreetNameEnteredListener {

    /**
     * Set only by onGettingCompanySuccess; createNewTrip checks isInitialized before reading it,
     * because the company lookup may still be pending.
     */
    private lateinit var company: Company
    private val TAG = "TripDetailActivity"
    override var mPresenter = TripDetailsPresenter()
    override var toolbarType = ToolbarType.NORMAL_WITH_CALL
    private lateinit var createInvoicePresenter: CreateInvoicePresenter
    /**
     * Built in createNewTrip and then changed in place by the rules dialog listener and the
     * street-name callback before it is finally sent.
     */
    private lateinit var createTripRequest: CreateTripRequest
    /**
     * Comes from the saved bundle or the launch intent, and is replaced by onNewIntent; invoice
     * actions read it with !!.
     */
    private var tripId: String? = null
    /**
     * These point at the request's own addresses, so a street name entered in the bottom sheet
     * lands in the request that is later sent.
     */
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    /**
     * Accessing this before onGettingTripDetailsSuccess throws
     * UninitializedPropertyAccessException, for example when a button is tapped before the details
     * arrive.
     */
    private lateinit var tripDetails: TripDetails
    /**
     * Holds a time zone id such as "Europe/Madrid", not a timestamp; it is copied into the request
     * as userTimezone.
     */
    private var userTimestamp: String? = null
    /**
     * Kept after the markers are added so zoomInMarkers can read their positions to frame the
     * camera.
     */
    private var pickupMarkerOptions: MarkerOptions? = null
    private var destinationMarkerOptions: MarkerOptions? = null
    /**
     * Stays null until onMapReady; marker and camera calls use ?. and silently do nothing while it
     * is null.
     */
    private var googleMap: CommonMap? = null
    private lateinit var mainPresenter: MainPresenter
    /**
     * Filled in createNewTrip from the company's subscriber list and not cleared afterwards, so a
     * later attempt can still see the earlier value.
     */
    private var subscriberInfo : SubscriberDataAccount? = null
    private var tripSubscriberConfig : SubscriberConfig? = null
    /**
     * Copied from tripDetails.subscriberConfig and handed to the rules dialog with !!.
     */
    private var subscriberAccount : SubscriberDataAccount? = null
    private lateinit var companiesPresenter : CompaniesPresenter
    /**
     * Never attached to a view here; it is used only for its rule-checking helpers.
     */
    private val subscribeRulesPresenter = SubscriberRulesPresenter()

    override fun getContentLayout() = R.layout.activity_trip_details

    /**
     * Presenters are attached before the details request is made, so their callbacks always find a
     * view. The map is requested asynchronously and may become ready before or after the details.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_ride_details)
        initMap()
        initViews()
        initCreateInvoicePresenter()
        initCreateTripPresenter()
        initGetCompaniesPresenter()
        // A saved-state or base bundle id wins over the intent extra. With neither, tripId stays
        // null and no details are ever requested.
        if (bundle?.getString("tripId") != null) {
            tripId = bundle?.getString("tripId")
        }
        else if (intent.hasExtra("tripId")) {
            tripId = intent.getStringExtra("tripId")
        }
        userTimestamp = TimeZone.getDefault().id
        initiateGettingTripDetails()
    }

    private fun initCreateTripPresenter() {
        mainPresenter = MainPresenter()
        mainPresenter.attachView(this)
    }

    private fun initGetCompaniesPresenter() {
        companiesPresenter = CompaniesPresenter()
        companiesPresenter.attachView(this)
    }

    /**
     * Does nothing when tripId is null.
     */
    private fun initiateGettingTripDetails() {
        Log.d(TAG, ">>>Initiate Get Trip Details -> tripId = $tripId")
        tripId?.let { mPresenter.getTripDetails(it) }
    }

    private fun initCreateInvoicePresenter() {
        createInvoicePresenter = CreateInvoicePresenter()
        createInvoicePresenter.attachView(this)
    }

    /**
     * All four buttons route through onClick. The distance/ETA row stays hidden until onFinalized
     * shows it.
     */
    private fun initViews() {
        gone(distanceEtaLayout)
        btnRequestInvoice.setOnClickListener(this)
        btnGoAgain.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        ibCall.setOnClickListener(this)
    }

    /**
     * The fragment must exist in the layout under this id; otherwise the cast throws. The map
     * arrives later through onMapReady.
     */
    private fun initMap() {
        val mapLocations = supportFragmentManager.findFragmentById(R.id.mapLocations) as SupportMapFragment
        mapLocations.getMapAsync(this)
    }

    /**
     * Only stores the map and locks gestures. Markers are drawn by updateMap, so they appear only
     * if the map is already ready when the details arrive.
     */
    override fun onMapReady(map: CommonMap) {
        googleMap = map
        disableDragging()
    }

    /**
     * With scrolling and zooming off, the user stays on the framing set by zoomInMarkers.
     */
    private fun disableDragging() {
        googleMap?.uiSettings?.setScrollGesturesEnabled(false)
        googleMap?.uiSettings?.setZoomGesturesEnabled(false)
    }

    /**
     * Starts the company lookup whose result createNewTrip needs for subscriber trips. If the
     * pickup has no location, no company is requested. latitude and longitude are read with !!.
     */
    private fun saveSubscriberInfo(tripDetails: TripDetails) {
        subscriberAccount = tripDetails.subscriberConfig
        Log.d(TAG, ">>>onGettingTripDetailsSuccess -> $subscriberAccount")

        val location = tripDetails.pickupAddress.location
        if (location != null) {
            Log.d(TAG, ">>>GetCompany -> $location _ ${tripDetails.companyId}")
            companiesPresenter.getCompany(location.latitude!!, location.longitude!!, tripDetails.companyId)
        }
    }

    /**
     * tripDetails is assigned first because every update helper below reads the field, not the
     * parameter.
     */
    override fun onGettingTripDetailsSuccess(result: TripDetails) {
        tripDetails = result
        saveSubscriberInfo(result)
        CallUtils.changeVisibilityOfCallImageViewBasedOnPhone(rlCallButton, tripDetails.tripCompany?.companyData?.phone)
        updateInfo()
        updatePrice()
        updateMap()

        // Only finalized trips show the distance/ETA row. The canceled statuses reach onCanceled,
        // which is empty. Every other status gets nothing extra.
        when (tripDetails.status) {
            TripStatus.FINALIZED.status -> onFinalized()
            TripStatus.CANCELED.status, TripStatus.DISPATCHER_CANCELED.status, TripStatus.INTEGRATIONERROR.status -> onCanceled()
        }

        // Trips with an agreed price type cannot be repeated from here.
        if (tripDetails.agreedPriceType != null) {
            gone(btnGoAgain)
        }

        companyNameTv.text = tripDetails.tripCompany?.name
        plateNumberTv.text = tripDetails.vehiclePlateNumber
        vehicleLicenseTv.text = tripDetails.vehicleLicense
        driverNameTv.text = tripDetails.taxiDriverName
        notesTv.text = tripDetails.remarks

        // Rating
        val rate = tripDetails.rate
        // Without a rating the stars view is hidden instead of showing zero.
        if (rate != null) {
            ratingDriver.rating = rate.stars
        } else
            gone(ratingDriver)
        // Runs last so the "not available" placeholder covers every field left empty by the
        // setters above.
        updateIfEmpty()
    }

    /**
     * company!! throws if the response carries no company.
     */
    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {
        Log.d(TAG, ">>> OnGettingCompanySuccess -> $companyResponse")
        val subscriberCompany = companyResponse.company!!
        company = subscriberCompany
    }

    /**
     * Checks the pickup first and the destination only when one exists; each check opens a sheet
     * whose answer comes back through onStreetNameEntered, which calls this again. Example: pickup
     * blank leads to the "pickupAddress" sheet; after a name is entered, a blank destination opens
     * the "destinationAddress" sheet; once both are set, the request is sent.
     */
    private fun validateStreetNameAndCreateTrip() {
        if (tripPickupAddress?.streetName.isNullOrBlank()) {
            StreetNameBottomSheet.newInstance("pickupAddress").show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
        } else if (tripDestinationAddress != null && tripDestinationAddress?.streetName.isNullOrBlank()) {
            StreetNameBottomSheet.newInstance("destinationAddress").show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
        } else {
            mainPresenter.createTrip(createTripRequest)
        }
    }

    /**
     * An unknown type string changes nothing, but validation still reruns and reopens whichever
     * sheet is still needed.
     */
    override fun onStreetNameEntered(name: String, argAddressType: String) {
        if (argAddressType == "pickupAddress") {
            tripPickupAddress?.streetName = name
        } else if (argAddressType == "destinationAddress") {
            tripDestinationAddress?.streetName = name
        }
        validateStreetNameAndCreateTrip()
    }

    private fun updateIfEmpty() {
        companyNameTv.NAIfEmpty()
        plateNumberTv.NAIfEmpty()
        vehicleLicenseTv.NAIfEmpty()
        driverNameTv.NAIfEmpty()
        notesTv.NAIfEmpty()
        dateTv.NAIfEmpty()
        statusTv.NAIfEmpty()
        optionsListTv.NAIfEmpty()
    }

    /**
     * Called from the status switch for finalized trips only.
     */
    override fun onFinalized() {
        updateETA()
    }

    /**
     * The options are built even while googleMap is null. zoomInMarkers reads pickupMarkerOptions
     * with !!, so it needs the pickup to have a location.
     */
    private fun updateMap() {
        tripDetails.pickupAddress.location?.let {
            val options = createPickupMarkerOptions(LatLng(it.latitude!!, it.longitude!!))
            googleMap?.addMarker(options)
        }
        tripDetails.destinationAddress?.location?.let {
            googleMap?.addMarker(createDestinationMarkerOptions(
                    LatLng(it.latitude!!, it.longitude!!)
            ))
        }
        zoomInMarkers()
    }

    /**
     * Copies the loaded trip into a fresh request booked for now with no date and no promo.
     * Taxi-on-the-fly trips are sent as NORMAL. Their remarks become the subscriber type string
     * for subscriber payments; otherwise the taxi_on_the_fly text is removed, so "<that text> gate
     * 3" becomes " gate 3" with the leading space kept.
     */
    private fun createTripRequestModel(): CreateTripRequest {
        val createTripRequest = CreateTripRequest()
        createTripRequest.companyId = this.tripDetails.companyId
        createTripRequest.bookingType = TripRequestType.NOW.value
        createTripRequest.bookingDate = null
        createTripRequest.userTimezone = userTimestamp
        createTripRequest.paymentMethod = tripDetails.paymentMethod
        createTripRequest.paymentId = tripDetails.paymentId
        createTripRequest.vehiclePreferences = tripDetails.vehiclePreferences
        createTripRequest.tripType = tripDetails.tripType
        createTripRequest.pickupAddress = tripDetails.pickupAddress
        createTripRequest.destinationAddress = tripDetails.destinationAddress
        createTripRequest.remarks = tripDetails.remarks
        if (tripDetails.tripType == TripType.TAXI_ON_THE_FLY.type) {
            createTripRequest.tripType = TripType.NORMAL.type
            if (tripDetails.paymentMethod == PaymentType.SUBSCRIBER.type) {
                createTripRequest.remarks = PaymentType.SUBSCRIBER.type
            } else {
                createTripRequest.remarks = tripDetails.remarks.replace(getString(R.string.taxi_on_the_fly), "")
            }
        }
        createTripRequest.agreedPrice = tripDetails.agreedPrice
        createTripRequest.agreedPriceType = tripDetails.agreedPriceType
        createTripRequest.includesTolls = tripDetails.includesTolls
        createTripRequest.promoId = null
        createTripRequest.subscriberId = tripDetails.subscriberId
        createTripRequest.subscriberUserId = tripDetails.subscriberUserId
        createTripRequest.subscriberPassword = tripDetails.subscriberPassword

        return createTripRequest
    }

    /**
     * Also stored in the field so zoomInMarkers can use the position.
     */
    private fun createPickupMarkerOptions(latLng: LatLng): MarkerOptions {
        pickupMarkerOptions = createMarkerOptions(latLng, R.drawable.ic_marker_pickup_on_map)
        return pickupMarkerOptions!!
    }

    private fun createDestinationMarkerOptions(latLng: LatLng): MarkerOptions {
        destinationMarkerOptions = createMarkerOptions(latLng, R.drawable.ic_marker_destination)
        return destinationMarkerOptions!!
    }

    /**
     * An anchor of (0.5, 0.5) puts the icon's centre, not its bottom edge, on the coordinate.
     */
    private fun createMarkerOptions(latLng: LatLng, @DrawableRes drawable: Int): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.anchor(0.5f, 0.5f)
        markerOptions.position(latLng)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(drawable))
        return markerOptions
    }

    /**
     * With a destination, the camera fits both markers inside the bounds with a padding of 60.
     * With only a pickup, it centres on the pickup at zoom 15. The bounds are built in both cases,
     * so the pickup options must exist even when they are not used.
     */
    private fun zoomInMarkers() {
        val bounds = LatLngBounds.Builder()
        bounds.include(pickupMarkerOptions?.position!!)
        destinationMarkerOptions?.let { bounds.include(it.position) }
        val markersBounds = bounds.build()
        val padding = 60
        val cu = CameraUpdateFactory.newLatLngBounds(markersBounds, padding)
        if (destinationMarkerOptions != null) {
            googleMap?.moveCamera(cu)
        } else {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                            tripDetails.pickupAddress.location?.latitude!!,
                            tripDetails.pickupAddress.location?.longitude!!
                    ), 15f
            ))
        }
    }

    /**
     * The payment-method icon is set only for subscriber trips. Finalized card or PayPal trips
     * show a paid row: if paid, pay is hidden and invoice is shown; if unpaid, the reverse. Other
     * finalized trips go through showRequestInvoiceBtn. Unfinalized trips leave the buttons as the
     * layout has them.
     */
    private fun updateInfo() {
        dateTv.text = DateUtils.longToString(tripDetails.bookingDate.toLong(), this)
        TripUtils.updatePaymentMethod(paymentMethodTv, tripDetails.paymentMethod, tripDetails.paymentId)
        if (tripDetails.paymentMethod == PaymentType.SUBSCRIBER.type) {
            TripUtils.updatePaymentMethodIcon(paymentMethodIv, tripDetails.paymentMethod, tripDetails.paymentId)
        }
        pickupAddressTv.text = AddressUtils.getFormattedAddress(tripDetails.pickupAddress)
        tripDetails.destinationAddress?.let {
            destinationAddressTv.text = AddressUtils.getFormattedAddress(it)
        }
        statusTv.text = getString(TripUtils.getTripStatusValue(tripDetails.status))
        val isFinalized = tripDetails.status == TripStatus.FINALIZED.status
        if (isFinalized && (tripDetails.paymentMethod == PaymentType.CREDIT_CARD.type || tripDetails.paymentMethod == PaymentType.PAY_PAL.type)) {
            visible(paidTxtTv)
            if (tripDetails.paid) {
                paidTv.text = getString(R.string.btn_yes)
                gone(btnPay)
                visible(btnRequestInvoice)
                showRequestInvoiceBtn()
            } else {
                paidTv.text = getString(R.string.btn_no)
                visible(btnPay)
                gone(btnRequestInvoice)
            }
        } else if (isFinalized) {
            showRequestInvoiceBtn()
        }
        val vehiclePreferencesString = VehiclePreferencesUtils.getVehiclePreferencesCommaSeperated(tripDetails.vehiclePreferences)
        optionsListTv.text = vehiclePreferencesString
    }

    /**
     * onClick decides between resend and first request by comparing this label text, so the label
     * carries state. Subscriber trips are never made visible here.
     */
    private fun showRequestInvoiceBtn() {
        if (mPresenter.isInvoiceResourceFound(tripDetails)) {
            btnRequestInvoice.setText(R.string.btn_resend_invoice)
        }
        if (tripDetails.paymentMethod != PaymentType.SUBSCRIBER.type) {
            visible(btnRequestInvoice)
        }
    }

    /**
     * Requires both distance and duration. A distance of "0" is blanked before formatting. A
     * duration that is not an integer, such as "12.5", skips the text update but still shows the
     * row.
     */
    private fun updateETA() {
        if (tripDetails.distance != null) {
            if (tripDetails.timeInSeconds != null) {
                if (tripDetails.distance.toString().trim() == "0") {
                    tripDetails.distance = ""
                }
                tripDetails.timeInSeconds!!.toIntOrNull()?.let {
                    TripUtils.updateETA(distanceEtaTv, it, tripDetails.distance!!)
                }
                visible(distanceEtaLayout)
            }
        }
    }

    /**
     * A null finalPrice leaves amountTv empty. "%.2f" uses the default locale, so 12.5 shows as
     * "12,50" under Spanish and "12.50" under English. A blank or missing currency falls back to
     * the euro string resource.
     */
    private fun updatePrice() {
        val price = tripDetails.finalPrice?.let {
            val priceFormated = String.format("%.2f", it)
            Log.d(TAG, ">>> Update Price priceFormated - $priceFormated")
            // Falls back to the euro symbol when the trip has no currency
            tripDetails.currency?.takeIf { it.trim().isNotEmpty() }
                    ?.let {
                        getString(R.string.format_price, priceFormated, it)
                    }
                    ?: run {
                        getString(R.string.format_price, priceFormated, getString(R.string.currency_euro_symbol))
                    }
        }
        amountTv.text = price
        val agreedPriceType = tripDetails.agreedPriceType
        // The price-type label is set only when isAgreedPrice is non-null and the type is MAX or
        // FIXED; otherwise fixedTv keeps its layout state.
        if (tripDetails.isAgreedPrice != null) {
            if (agreedPriceType == AgreedPriceTypes.MAX_PRICE.toString) {
                fixedTv.visibility = View.VISIBLE
                fixedTv.setText(R.string.max_price)
            }
        }
        if (tripDetails.isAgreedPrice != null) {
            if (agreedPriceType == AgreedPriceTypes.FIXED_PRICE.toString) {
                fixedTv.visibility = View.VISIBLE
                fixedTv.setText(R.string.fixed_price)
            }
        }
    }

    /**
     * Switching the label to resend makes the next tap call createInvoice directly instead of
     * opening the tax profile list.
     */
    override fun onCreatingInvoiceSuccess(invoiceReference: String?) {
        btnRequestInvoice.setText(R.string.btn_resend_invoice)
        val message = String.format(getString(R.string.msg_invoice_created), invoiceReference)
        showDialog(message)
    }

    /**
     * On the invoice button, the resend label means "create now without tax data". Any other label
     * opens the tax profile list for a result, which onActivityResult turns into an invoice. The
     * pay button forwards cash, in-taxi credit and subscriber trips to the arrival screen, and
     * card and PayPal trips to the pay screen; any other method does nothing.
     */
    override fun onClick(view: View?) {
        when (view) {
            btnRequestInvoice -> {
                if (btnRequestInvoice.text == getString(R.string.btn_resend_invoice)) {
                    AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.REQUEST_INVOICE_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_REQUEST_INVOICE.key)
                    createInvoice(tripId!!)
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("actionRequestInvoice", true)
                    navigateToWithResult(TaxProfileListActivity::class.java, bundle, Constant.RC_INVOICE)
                }
            }

            btnGoAgain -> {
                AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.GO_AGAIN_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_GO_AGAIN.key)
                handleCreatingTrip()
            }

            btnPay -> {
                val bundle = setIntentExtras()
                when (tripDetails.paymentMethod) {
                    PaymentType.CASH.type, PaymentType.CREDIT_IN_TAXI.type, PaymentType.SUBSCRIBER.type -> {
                        navigateToWithIntentExtras(ArrivalActivity::class.java, bundle)
                    }
                    PaymentType.CREDIT_CARD.type, PaymentType.PAY_PAL.type -> {
                        navigateToWithIntentExtras(PayActivity::class.java, bundle)
                    }
                }
            }
            ibCall -> {
                AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.TRIP_DETAILS_COMPANY_CALL_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_COMPANY_CALL.key)
                CallUtils.initateCallingSequence(tripDetails.tripCompany?.companyData?.phone, this@TripDetailsActivity)
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Only the second listener acts: it calls createNewTrip. The first one is empty, so that
     * choice just closes the dialog.
     */
    private fun handleCreatingTrip() {
        val goAgainConfirmationDialogListener = object : ConfirmationDialogListener {
            override fun onClick() {
                createNewTrip()
            }
        }
        showConfirmationDialog(
                R.string.msg_are_you_sure_you_want_to_go_again_now,
                R.string.btn_yes,
                R.string.btn_cancel,
                object : ConfirmationDialogListener {
                    override fun onClick() {}
                },
                goAgainConfirmationDialogListener
        )
    }

    /**
     * The street-name checks run only from the rules dialog, and only when the rules require a
     * destination address. The other paths send the request exactly as built.
     */
    private fun createNewTrip() {
        createTripRequest = createTripRequestModel()
        // The street-name check and the street-name sheet work on the request's own addresses.
        tripPickupAddress = createTripRequest.pickupAddress
        tripDestinationAddress = createTripRequest.destinationAddress
        Log.d(TAG, ">>>Create new trip! -> $createTripRequest")
        // Subscriber trips look up the account's rules on the company loaded by
        // onGettingCompanySuccess; if the company call has not returned yet, no trip is created
        // and an error is shown.
        if (tripDetails.paymentMethod == PaymentType.SUBSCRIBER.type) {
            if (!::company.isInitialized) {
                showError(getString(R.string.couldnt_book_same_trip_again))
                return
            }
            company.subscriberInfo?.also {
                Log.d(TAG, ">>>Company.subscriberInfo? -> $it")
                // Picks the subscriber entry matching the request's subscriberId, which is read
                // with !!. If the company has no subscriber list, subscriberInfo keeps whatever it
                // held before.
                subscriberInfo = subscribeRulesPresenter.getDesiredSubscriberInfoFromId(it, createTripRequest.subscriberId!!)
            }
        }
        Log.d(TAG, ">>>Create new trip _ Subscriber Info => $subscriberInfo")
        if (subscriberInfo != null) {
            // Any non-null rules open the dialog, whose listener finishes the request; without
            // rules, the request goes out as is.
            if(subscribeRulesPresenter.isSubscriberRulesNotNull(subscriberInfo!!.rules)) {
                SubscriberRulesDialog(this, subscriberInfo!!, subscriberAccount!!, subscriberRulesDialogListener).show()
            } else {
                mainPresenter.createTrip(createTripRequest)
            }
        } else {
            mainPresenter.createTrip(createTripRequest)
        }
    }

    /**
     * Attaches the filled config to the pending request. It then either runs the street-name
     * checks, when the rules require a destination address, or sends the request at once.
     */
    private val subscriberRulesDialogListener = object : SubscriberRulesDialog.SubscriberRulesDialogListener {
        override fun onSubscriberRulesFilled(subscriberConfig: SubscriberConfig) {
            tripSubscriberConfig = subscriberConfig
            createTripRequest.subscriberConfig = tripSubscriberConfig
            if (subscribeRulesPresenter.isSubscriberRuleToAddressRequired(subscriberInfo!!.rules)) {
                validateStreetNameAndCreateTrip()
            } else {
                mainPresenter.createTrip(createTripRequest)
            }
            Log.e("SUBSCRIBER CONFIG", Gson().toJson(subscriberConfig))
        }
    }

    /**
     * Builds the string extras for the pay and arrival screens from the loaded trip and the
     * locally stored user.
     */
    private fun setIntentExtras(): HashMap<String, String> {
        val price = String.format("%.2f", tripDetails.finalPrice)
        var paymentLastThreeNumbers: String? = ""
        var cardBrand = ""
        var payPalEmail: String? = ""
        var currencySymbol = ""
        val promocodes = tripDetails.resources.filter { it.resourceType == "promo" }
        val vouchers = tripDetails.resources.filter { it.resourceType == "voucher" }
        var discountValue: Int? = 0
        var discountType: String? = ""
        // When both exist, the first voucher overrides the first promo. With neither, discountType
        // stays "" and discountValue 0, so the map gets discountType "" and discountValue "0".
        if (promocodes.isNotEmpty()) {
            discountType = promocodes[0].relationData.discountType
            discountValue = promocodes[0].relationData.discountValue
        }
        if (vouchers.isNotEmpty()) {
            discountType = vouchers[0].relationData.discountType
            discountValue = vouchers[0].relationData.discountValue
        }
        val bundle = HashMap<String, String>()
        tripId?.let { bundle["tripId"] = it }
        bundle["finalPrice"] = price
        if (discountType != null) {
            bundle["discountType"] = discountType
        }
        if (discountType != null) {
            bundle["discountType"] = discountType
        }
        if (discountType != null) {
            bundle["discountValue"] = discountValue.toString()
        }
        // The card or PayPal account is matched by paymentId. If nothing matches,
        // paymentLastThreeNumbers and payPalEmail stay "" and are still added, while cardBrand
        // stays "". A matched PayPal account without payer info sets the email to null, which
        // omits the key.
        when (tripDetails.paymentMethod) {
            PaymentType.CREDIT_CARD.type -> {
                LocalStorage.getUser()?.creditCardsInfo?.forEach {
                    if (it.id == tripDetails.paymentId) {
                        paymentLastThreeNumbers = it.data?.cardNumberLastThreeDigits
                        it.data?.cardBrand?.let { brand -> cardBrand = brand }
                    }
                }
            }
            PaymentType.PAY_PAL.type -> {
                LocalStorage.getUser()?.payPalInfo?.forEach {
                    if (it.id == tripDetails.paymentId) {
                        payPalEmail = it.data?.payer?.payerInfo?.email
                        if (it.data?.payer?.payerInfo == null) {
                            payPalEmail = null
                        }
                    }
                }
            }
        }

        paymentLastThreeNumbers?.let { bundle["paymentLastThreeNumbers"] = it }
        cardBrand?.let { bundle["cardBrand"] = it }
        payPalEmail?.let { bundle["payPalEmail"] = it }

        // Uses the same euro fallback as updatePrice, but here only an empty string triggers it.
        currencySymbol = tripDetails.currency ?: ""
        if(currencySymbol.isEmpty()) currencySymbol = getString(R.string.currency_euro_symbol)
        bundle["currencySymbol"] = currencySymbol
        
        tripDetails.tripCompany?.also { tripCompnay ->
            tripCompnay.name?.also {
                bundle["company"] = it
            }
        }
        // This overwrites the name stored just above, so whenever the trip has a company,
        // "company" ends up holding the company as JSON.
        tripDetails.tripCompany?.also {
            bundle["company"] = Gson().toJson(it)
        }

        Log.d(TAG, " > TripCompany tripDetails-> ${tripDetails}?")
        Log.d(TAG, " > TripCompany -> ${tripDetails.tripCompany}")

        bundle["paymentMethod"] = tripDetails.paymentMethod
        // The subscriber keys are present only when the trip has them.
        if (tripDetails.subscriberId != null) {
            bundle["subscriberId"] = tripDetails.subscriberId!!
        }
        if (tripDetails.subscriberUserId != null) {
            bundle["subscriberUserId"] = tripDetails.subscriberUserId!!
        }
        tripDetails.taxiDriverName?.also {
            bundle["driverName"] = it
        }
        tripDetails.price?.let {
            val price = String.format("%.2f", it)
            bundle["originalPrice"] = price
        }
        payPalEmail?.let { bundle["payPalEmail"] = it }
        // The receiving screen gets a fixed marker value, not the caller's name.
        bundle["comingFromScreen"] = "comingFromScreen"
        return bundle
    }

    /**
     * taxData is null on the resend path and comes from the tax profile result otherwise.
     */
    private fun createInvoice(tripId: String, taxData: TaxData? = null) {
        createInvoicePresenter.createInvoice(tripId, taxData)
    }

    /**
     * Only an OK result for RC_INVOICE is handled. Its bundle must carry "taxData" as a JSON
     * string that parses into TaxData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.RC_INVOICE) {
            val gson = Gson()
            val taxData = gson.fromJson(getDataResult(data!!)!!.getString("taxData"), TaxData::class.java)
            AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.REQUEST_INVOICE_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_REQUEST_INVOICE.key)
            createInvoice(tripId!!, taxData)
        }
    }

    /**
     * Reloads only when a different trip id arrives. Markers and fields from the earlier trip are
     * not cleared first.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra("tripId")) {
            val tripNewId = intent.getStringExtra("tripId")
            if (tripNewId != tripId) {
                tripId = tripNewId
                initiateGettingTripDetails()
            }
        }
    }

    override fun onCanceled() {}

    override fun onGettingAppSettingsSuccess(responseHandler: AppSettingsResponse) {}

    /**
     * The new trip's id opens the tracking screen.
     */
    override fun onCreateTripSuccess(tripId: String) {
        navigateToTrackingScreen(tripId)
    }

    /**
     * Every creation error shows the same message, whatever the business error says.
     */
    override fun onCreateTripError(businessError: BusinessError) {
        showError(getString(R.string.couldnt_book_same_trip_again))
    }

    private fun navigateToTrackingScreen(tripId: String) {
        val bundle = hashMapOf(
                "tripId" to tripId
        )
        navigateToWithIntentExtras(TrackingActivity::class.java, bundle)
    }

}
