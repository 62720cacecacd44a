/*
 * Books a trip with a taxi the user is standing next to, identified by the vehicle id typed on
 * screen and charged to a subscriber account. On creation the location provider is started, and
 * the first non-zero fix is reverse-geocoded into pickUpAddress, which in turn loads the companies
 * for the area. Continue asks for the chosen company's details; when booking is allowed, a
 * subscribers bottom sheet opens, and picking an account leads through an optional rules dialog
 * and street-name prompts to createTrip. A successful creation, or a success broadcast received
 * between onResume and onPause, opens the tracking screen.
 */
package es.torsator.pidetaxi.screens.taxionthefly

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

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
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.companies.CompaniesPresenter
import es.torsator.pidetaxi.screens.location.LocationContract
import es.torsator.pidetaxi.screens.location.LocationPresenter
import es.torsator.pidetaxi.screens.main.MainContract
import es.torsator.pidetaxi.screens.main.MainPresenter
import es.torsator.pidetaxi.screens.main.OnStreetNameEnteredListener
import es.torsator.pidetaxi.screens.main.StreetNameBottomSheet
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.TripType
import es.torsator.pidetaxi.screens.subscriber.subscriber_configurations.SubscriberConfigurationsActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesDialog
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.taxiontheFly.subscribers_bottom_sheet.TOTFSubscribersBottomSheet
import es.torsator.pidetaxi.screens.taxionthefly.companies_dialog.CompaniesDialog
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.location.LocationChangeListener
import es.torsator.pidetaxi.utils.location.LocationProvider
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

import java.util.TimeZone

import org.m0skit0.android.mapswrapper.model.LatLng

/**
 * Acts as the view for five presenters or listeners at once, so callbacks from the main,
 * companies, location, subscriber sheet and street-name flows all land here and share the mutable
 * fields below.
 */
class TaxiOnTheFlyActivity : BaseActivity<TaxiOnTheFlyContract.View, TaxiOnTheFlyPresenter>(),
    TaxiOnTheFlyContract.View,
    MainContract.View,
    CompaniesContract.View,
    TOTFSubscribersBottomSheet.Communicator,
    LocationContract.View,
    LocationChangeListener,
    OnStreetNameEnteredListener {
    private val TAG = TaxiOnTheFlyActivity::class.java.simpleName
    /**
     * The own presenter is created eagerly and only serves company loading and subscriber list
     * refreshes; trip creation goes through mainPresenter instead.
     */
    override var mPresenter: TaxiOnTheFlyPresenter = TaxiOnTheFlyPresenter()
    private val mainPresenter: MainPresenter by lazy {
        MainPresenter()
    }
    private val companiesPresenter: CompaniesPresenter by lazy {
        CompaniesPresenter()
    }
    private val subscriberRulesPresenter = SubscriberRulesPresenter()
    private val locationPresenter = LocationPresenter()
    private val location: LocationProvider by lazy {
        LocationProvider(this, this)
    }
    /**
     * Stays null until the geocoder answers; while null, Continue and company loading do nothing.
     */
    private var pickUpAddress: Address? = null
    private var companies: List<Company> = arrayListOf()
    /**
     * Starts as a default config and is replaced by the rules dialog or the configuration screen
     * result; createTrip copies it into the request.
     */
    private var subscriberConf: SubscriberConfig? = SubscriberConfig()
    private var selectedCompany: Company? = null
    private var subscriberInfoList: List<SubscriberDataAccount>? = arrayListOf()
    private var subscriberAccount: SubscriberDataAccount? = null
    private var subscriberInfo: SubscriberDataAccount? = null
    private var tripDestinationAddress: Address? = null
    private var createTripRequest: CreateTripRequest? = null
    /**
     * Holds a time zone id such as "Europe/Madrid", not a time stamp, and is sent as the request's
     * user timezone.
     */
    private var userTimestamp: String? = null
    /**
     * Set only by onCreateTripSuccess, so a success broadcast that arrives earlier navigates with
     * an empty id.
     */
    private var tripId: String? = null
    private var totfSubscribersBottomSheet: TOTFSubscribersBottomSheet? = null
    /**
     * A single lazily built instance, so the object unregistered in onPause is the same one
     * registered in onResume.
     */
    private val receiver: TaxiOnTheFlyReceiver by lazy {
        TaxiOnTheFlyReceiver()
    }

    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    override fun getContentLayout(): Int = R.layout.activity_taxi_on_the_fly

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.taxi_on_the_fly)

        mainPresenter.attachView(this)
        companiesPresenter.attachView(this)
        locationPresenter.attachView(this)

        initViews()
        getCurrentLocation()

        userTimestamp = TimeZone.getDefault().id
    }

    override fun onResume() {
        super.onResume()

        // Runs before registering the receiver so a returning user sees subscriber data refreshed
        // for the selected company.
        updateSubscriberInfoList()
        registerBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()

        // Booking broadcasts are only handled while the screen is in the foreground; outcomes sent
        // while paused are not delivered to this receiver.
        unregisterBroadcastReceiver()
    }

    // region - Broadcast Receiver
    private fun registerBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, IntentFilter().apply {
                addAction("es.torsator.pidetaxi.tripBookingFailed")
                addAction("es.torsator.pidetaxi.tripBookingSucceed")
            }
        )
    }

    private fun unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    inner class TaxiOnTheFlyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Loading is hidden for any delivered action, including one that matches neither
            // branch below.
            hideLoading()

            if (intent?.action == "es.torsator.pidetaxi.tripBookingSucceed") {
                // The trip was booked successfully –navigate to tracking
                navigateToTrackingScreen(tripId ?: "")
            } else if (intent?.action == "es.torsator.pidetaxi.tripBookingFailed") {
                // The trip booking has failed
                showDialogWithAction(
                    getString(R.string.error_booking_failed),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            // Do nothing
                        }
                    })
            }
        }
    }
    // endregion


    private fun initViews() {
        findViewById<TextView>(R.id.tvChooseCompany).setOnClickListener { showCompaniesDialog() }
        findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener { getCompany() }
    }

    // region - Get Companies
    private fun showCompaniesDialog() {
        CompaniesDialog(
            this@TaxiOnTheFlyActivity,
            companiesDialogListener,
            companies,
            selectedCompany
        ).show()
    }

    private fun getCompany() {
        // Both a non-empty taxi id and a chosen company are required; if they are present but the
        // pickup address has not been geocoded yet, nothing happens and no message is shown.
        if (findViewById<EditText>(R.id.etTaxiId).text.toString().isNotEmpty() && selectedCompany != null) {
            if (pickUpAddress != null) {
                // Assumes a geocoded pickup always carries a location with both coordinates; the
                // double-bang operators throw otherwise.
                val latitude = pickUpAddress!!.location!!.latitude.toString()
                val longitude = pickUpAddress!!.location!!.longitude.toString()

                Log.d(TAG,
                    ">>>GetCompany -> latitude - " + latitude + " ; " +
                            "longitude - " + longitude + " ; " +
                            "selectedCompanyId - ${selectedCompany!!.id}")

                // get company info
                companiesPresenter.getCompany(pickUpAddress!!.location!!.latitude!!,
                    pickUpAddress!!.location!!.longitude!!,
                    selectedCompany!!.id)
            }
        } else {
            showMessage(R.string.msg_all_data_are_required)
        }

    }

    private fun getCurrentLocation() {
        // The loading indicator stays up until something hides it; in this class only the booking
        // receiver calls hideLoading.
        showLoading()
        location.start()
    }

    private fun getAddressByLatLng(latitude: Double, longitude: Double) {
        locationPresenter.getAddressByLatLng(this, LatLng(latitude, longitude))
    }

    private fun getCompanies() {
        if (pickUpAddress != null) {
            // Only the location of the pickup is sent; onGettingCompaniesSuccess or
            // onGettingCompaniesFailed reports the outcome.
            mPresenter.getCompanies(pickUpAddress!!.location!!)
        }
    }

    /**
     * Requires selectedCompany, subscriberAccount and subscriberInfo to be set, which holds when
     * reached through onAccountSelected; any of them being null throws.
     */
    private fun createTrip()
    {
        Log.d(TAG, ">>> Create Trip!")

        // Builds a subscriber-paid, book-now request of the taxi-on-the-fly type, pre-assigning
        // the vehicle whose id the user typed.
        val createTripRequest = CreateTripRequest().also {
            it.companyId = selectedCompany!!.id
            it.bookingType = TripRequestType.NOW.value
            it.paymentMethod = PaymentType.SUBSCRIBER.type
            it.userTimezone = userTimestamp
            it.pickupAddress = pickUpAddress

            // The destination is left unset unless the subscriber configuration screen returned
            // one.
            if (tripDestinationAddress != null) {
                it.destinationAddress = tripDestinationAddress!!
            }

            it.remarks = getString(R.string.taxi_on_the_fly)

            it.subscriberId = subscriberAccount!!.subscriberId
            it.subscriberUserId = subscriberAccount!!.subscriberUserId
            it.subscriberPassword = subscriberInfo!!.password

            // The payment method was just set to subscriber, so this block always runs and
            // guarantees a non-null subscriberConfig, falling back to an empty one.
            if (it.paymentMethod == PaymentType.SUBSCRIBER.type) {
                if (subscriberConf != null) {
                    it.subscriberConfig = subscriberConf
                }

                if (it.subscriberConfig == null) {
                    it.subscriberConfig = SubscriberConfig()
                }
            }
            it.vehicleIDToPreAssign= findViewById<EditText>(R.id.etTaxiId).text.toString()
            it.tripType = TripType.TAXI_ON_THE_FLY.type
        }
        // Kept in a field so the rules dialog listener can patch its subscriberConfig later.
        this.createTripRequest = createTripRequest

        // Add on create trip event to Firebase analytics
        AnalyticsUtils.addEventToAnalytics(
            FirebaseAnalytics.getInstance(this),
            FirebaseAnalyticsMethodValue.TAXI_ON_THE_FLY_TRIP_CLICKED.value,
            FirebaseAnalyticsEventKey.EVENT_TRIP_CANCEL.key
        )

        mainPresenter.createTrip(this.createTripRequest!!)
    }

    /**
     * Without subscriber info a message is shown and nothing is booked. When the subscriber has
     * rules, the rules dialog decides the next step through subscriberRulesDialogListener;
     * otherwise the trip is created directly, skipping the street-name check.
     */
    private fun handleCreateTrip() {
        Log.d(TAG, ">>> HandleCreateTrip!")

        subscriberInfo?.let {
            if (subscriberInfo != null) {
                if (subscriberRulesPresenter.isSubscriberRulesNotNull(subscriberInfo!!.rules)) {
                    SubscriberRulesDialog(
                        this,
                        subscriberInfo!!,
                        subscriberAccount!!,
                        subscriberRulesDialogListener
                    ).show()
                } else {
                    createTrip()
                }
            } else {
                validateStreetNameAndCreateTrip()
            }
        } ?: showMessage(R.string.msg_subscriber_info_not_found)
    }

    /**
     * Prompts for the pickup street first; the destination is only checked when one exists. For
     * example, a blank pickup street opens the pickup sheet, and after entry onStreetNameEntered
     * re-runs this check, which with no destination goes straight to createTrip.
     */
    private fun validateStreetNameAndCreateTrip() {
        // Validate - If Street Name is not provided
        if (pickUpAddress?.streetName.isNullOrBlank()) {
            StreetNameBottomSheet.newInstance("pickupAddress")
                .show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
        } else if (tripDestinationAddress != null && tripDestinationAddress?.streetName.isNullOrBlank()) {
            StreetNameBottomSheet.newInstance("destinationAddress")
                .show(supportFragmentManager, StreetNameBottomSheet::class.java.name)
        } else {
            createTrip()
        }
    }

    // region - Callbacks
    override fun onGettingCompaniesSuccess(companies: List<Company>) {
        // Replaces the list shown by the companies dialog; before this arrives the dialog opens
        // with an empty list.
        this.companies = companies
    }

    override fun onGettingCompaniesFailed() {
        // Failure to load companies is treated as the service being unavailable here and ends the
        // screen.
        showNoTaxiOnTheFlyDialog()
    }

    private fun showNoTaxiOnTheFlyDialog() {
        // Not cancelable, so the only way out is the button, which closes the keyboard and
        // finishes the activity.
        DialogUtils.showDialogWithActionNotCancelable(this@TaxiOnTheFlyActivity,
            getString(R.string.msg_there_is_no_taxi_on_the_fly_in_this_area),
            object : ConfirmationDialogListener {
                override fun onClick() {
                    hideKeyboard(this@TaxiOnTheFlyActivity)
                    finish()
                }
            })
    }

    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {
        // A null area config or a null canBookTrip counts as not allowed, the same as false.
        if (companyResponse.areaConfig?.canBookTrip == true) {
            subscriberInfoList = companyResponse.company?.subscriberInfo

            // A null or empty subscriber list is passed to the sheet as null rather than as the
            // JSON "[]".
            val subscribersJson = if (subscriberInfoList != null && subscriberInfoList!!.isNotEmpty()) {
                Gson().toJson(subscriberInfoList)
            } else null

            showTaxiOnTheFlyBottomSheet(subscribersJson)
        } else {
            // Taxi on the fly is not available for the requested company -> let the user know
            showNoTaxiOnTheFlyDialog()
        }
    }

    private fun showTaxiOnTheFlyBottomSheet(subscribersJson: String?) {
        // The instance is kept so onResume can push refreshed subscriber data into it while it is
        // open.
        totfSubscribersBottomSheet =
            TOTFSubscribersBottomSheet.newInstance(subscribersJson, selectedCompany!!.id)
        totfSubscribersBottomSheet?.show(
            supportFragmentManager,
            TOTFSubscribersBottomSheet::class.java.name
        )
    }

    override fun onAccountSelected(subscriberAccount: SubscriberDataAccount) {
        this.subscriberAccount = subscriberAccount
        // Resolves the full subscriber entry matching the picked account from the list loaded with
        // the company, which must already be non-null here.
        subscriberInfo =
            subscriberRulesPresenter.getDesiredSubscriberInfo(subscriberInfoList!!, subscriberAccount)
        Log.d(TAG, ">>>OnAccountSelected -> " + this.subscriberInfo)
        handleCreateTrip()
    }

    override fun onCreateTripSuccess(tripId: String) {
        this.tripId = tripId
        navigateToTrackingScreen(tripId)
    }

    override fun onCreateTripError(businessError: BusinessError) {
        // With no error code the message passed to showError is null.
        showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
    }

    override fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse) {
        // Do nothing!
    }

    override fun onAreaDataReceived(addressList: List<android.location.Address>, position: LatLng) {
        if (addressList.isNotEmpty()) {
            // Only the first geocoder result is used; an empty list leaves pickUpAddress null, so
            // companies are never loaded.
            onAreaDataReceived(addressList[0], position)
        }
    }

    override fun onAreaDataReceived(address: android.location.Address, latLng: LatLng) {
        pickUpAddress = locationPresenter.createAddressFromGeoCode(address, latLng)
        // Companies are loaded only after the pickup address exists, since the request needs its
        // location.
        getCompanies()
    }
    // endregion

    private fun navigateToTrackingScreen(tripId: String) {
        // Company and pickup address always go as JSON strings, while companyName and
        // subscriberName are added only when present.
        val extras = hashMapOf("tripId" to tripId)
        selectedCompany?.name?.let { extras["companyName"] = it }
        extras["company"] = Gson().toJson(selectedCompany)
        extras["pickupAddress"] = Gson().toJson(pickUpAddress)
        extras["paymentMethod"] = PaymentType.SUBSCRIBER.type
        subscriberInfo?.subscriberName?.let { extras["subscriberName"] = it }
        extras["comingFromScreen"] = "taxiOnTheFlyActivity"

        navigateToWithIntentExtras(TrackingActivity::class.java, extras)
    }

    private fun navigateToSubscriberConfiguration() {
        // Passes the current selection as JSON strings so the configuration screen can return a
        // subscriber config and, optionally, a destination.
        val bundle = Bundle().apply {
            putString("companyId", selectedCompany!!.id)
            putString("pickupAddress", Gson().toJson(pickUpAddress))
            putString("subscriberInfo", Gson().toJson(subscriberInfo))
            putString("subscriberAccount", Gson().toJson(subscriberAccount))
        }

        navigateToWithResult(SubscriberConfigurationsActivity::class.java, bundle, Constant.RC_SUBSCRIBER_CONFIG)
    }

    // region - Activity Callbacks
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only successful results are handled; cancelled results are ignored.
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    // Subscriber configuration result
                    Constant.RC_SUBSCRIBER_CONFIG -> {
                        // Get settings object
                        val bundle = getDataResult(data!!)
                        // A missing bundle or key makes the parsed config null, which createTrip
                        // then replaces with an empty SubscriberConfig.
                        val subscriberConfig = Gson().fromJson(bundle?.getString("subscriberConfig"),
                            SubscriberConfig::class.java)

                        // Set destination address
                        if (bundle != null) {
                            bundle.getString("destinationAddress")?.let {
                                tripDestinationAddress = Gson().fromJson(it, Address::class.java)
                            }
                        }
                        subscriberConf = subscriberConfig

                        // Returning from configuration goes straight to validation, so a newly set
                        // destination with a blank street name triggers the destination prompt.
                        validateStreetNameAndCreateTrip()
                    }
                }
            }
        }
    }
    // endregion

    override fun onLocationChange(latitude: Double, longitude: Double) {
        // A fix of exactly 0,0 is treated as not yet available and ignored.
        if (!(latitude == 0.0 && longitude == 0.0)) {
            getAddressByLatLng(latitude, longitude)
            // Stops after the first valid fix so the address is geocoded and companies are loaded
            // only once.
            location.stop()
        }
    }

    // region - Listeners
    private val subscriberRulesDialogListener = object : SubscriberRulesDialog.SubscriberRulesDialogListener {
        override fun onSubscriberRulesFilled(subscriberConfig: SubscriberConfig) {
            subscriberConf = subscriberConfig
            // Also updates an earlier request if one exists, though createTrip builds a fresh
            // request and reads subscriberConf anyway.
            createTripRequest?.let { it.subscriberConfig = subscriberConf }

            // Rules that need an address send the flow through the street-name check; others
            // create the trip right away.
            if (subscriberRulesPresenter.isSubscriberRuleToAddressRequired(subscriberInfo!!.rules)) {
                validateStreetNameAndCreateTrip()
            } else {
                createTrip()
            }

            Log.e("SUBSCRIBER CONFIG", Gson().toJson(subscriberConfig))
        }
    }

    private val companiesDialogListener = object : CompaniesDialog.Listener {
        override fun onCompanySelected(company: Company) {
            selectedCompany = company
            // Shows the chosen name on the same view that opens the dialog, so reopening it passes
            // this company as the current selection.
            findViewById<TextView>(R.id.tvChooseCompany).text = company.name
        }
    }

    /**
     * Called once the user has entered the street name
     */
    override fun onStreetNameEntered(name: String, argAddressType: String) {
        // Sets the street on the address named by the type, or does nothing if that address is
        // null or the type is unknown, and then checks again. An unknown type leaves the blank
        // street in place, so the same prompt reopens.
        if (argAddressType == "pickupAddress") {
            pickUpAddress?.streetName = name
        } else if (argAddressType == "destinationAddress") {
            tripDestinationAddress?.streetName = name
        }

        validateStreetNameAndCreateTrip()
    }

    // endregion

    private fun updateSubscriberInfoList() {
        // With subscriber info on the company, the list is rebuilt from it and pushed to an open
        // sheet; otherwise the existing list is refreshed and pushed. Nothing happens before a
        // company is chosen.
        if (selectedCompany != null && selectedCompany?.subscriberInfo != null) {
            subscriberInfoList = mPresenter.updateSubscriberInfoList(selectedCompany!!.subscriberInfo)
            if (totfSubscribersBottomSheet != null) {
                totfSubscribersBottomSheet?.updateSubscriberData(
                    selectedCompany!!.id,
                    selectedCompany?.subscriberInfo!!
                )
            }
        } else if (selectedCompany != null) {
            subscriberInfoList = mPresenter.updateSubscriberInfoList(subscriberInfoList)
            subscriberInfoList?.let {
                totfSubscribersBottomSheet?.updateSubscriberData(selectedCompany!!.id, it)
            }
        }
    }
}
