/*
 * Books an immediate taxi-on-the-fly trip that is paid by a subscriber account and pre-assigned to
 * a vehicle ID typed by the user. On creation it starts the location provider, reverse-geocodes
 * the first non-zero fix into the pickup address and then loads the companies for that point.
 * Continue asks for the chosen company's area config; if booking is allowed, a bottom sheet lists
 * subscriber accounts. Picking one either creates the trip directly or first opens
 * SubscriberConfigurationsActivity for a result. The booking outcome arrives as a local broadcast,
 * received only while the screen is resumed, which opens tracking or shows an error.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.SubscriberAccount
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberInfo
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.companies.CompaniesPresenter
import es.torsator.pidetaxi.screens.location.LocationContract
import es.torsator.pidetaxi.screens.location.LocationPresenter
import es.torsator.pidetaxi.screens.main.MainContract
import es.torsator.pidetaxi.screens.main.MainPresenter
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.TripType
import es.torsator.pidetaxi.screens.subscriber.subscriber_configurations.SubscriberConfigurationsActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.taxi_on_the_fly.companies_dialog.CompaniesDialog
import es.torsator.pidetaxi.screens.taxi_on_the_fly.subscribers_bottom_sheet.TOTFSubscribersBottomSheet
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.location.LocationChangeListener
import es.torsator.pidetaxi.utils.location.LocationProvider
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

import kotlinx.android.synthetic.main.activity_taxi_on_the_fly.*

class TaxiOnTheFlyActivity : BaseActivity<TaxiOnTheFlyContract.View, TaxiOnTheFlyPresenter>(), TaxiOnTheFlyContract.View, MainContract.View,
    CompaniesContract.View, TOTFSubscribersBottomSheet.Communicator, LocationContract.View, LocationChangeListener {

    // Pickup address built in onAreaDataReceived; until it is set, getCompany and getCompanies do
    // nothing.
    private var address: Address? = null
    private var companies: MutableList<Company> = mutableListOf()
    private var selectedCompany: Company? = null
    private var subscriberAccount: SubscriberAccount? = null
    // Starts as an empty config and is replaced by whatever the configuration screen returns, so
    // createTrip can send a config even when that screen was skipped.
    private var subscriberConf: SubscriberConfig? = SubscriberConfig()
    private var subscriberInfo: SubscriberInfo? = null
    // Filled from the company response and refreshed on resume; onAccountSelected dereferences it
    // with !!, so an account must only be picked after the company response set it.
    private var subscriberInfoList: MutableList<SubscriberInfo>? = mutableListOf()
    // Created only in showTaxiOnTheFlyBottomSheet, which is why callers check isInitialized before
    // using it.
    private lateinit var totfSubscribersBottomSheet: TOTFSubscribersBottomSheet
    private var tripDestinationAddress: Address? = null
    // Set by onCreateTripSuccess and read by the receiver when the success broadcast arrives.
    private var tripId: String? = null
    override var mPresenter = TaxiOnTheFlyPresenter()
    // Lazy so the same receiver instance is registered in onResume and unregistered in onPause.
    private val receiver by lazy { TaxiOnTheFlyReceiver() }
    private val mainPresenter by lazy { MainPresenter() }
    private val companiesPresenter by lazy { CompaniesPresenter() }
    private val subscriberRulesPresenter = SubscriberRulesPresenter()
    private val locationPresenter = LocationPresenter()
    private val location by lazy { LocationProvider(this, this) }
    override var toolbarType: ToolbarType = ToolbarType.NORMAL
    override fun getContentLayout() = R.layout.activity_taxi_on_the_fly

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.taxi_on_the_fly)
        // The extra presenters must be attached before getCurrentLocation, because their callbacks
        // (address, companies, trip) come back to this activity.
        mainPresenter.attachView(this)
        companiesPresenter.attachView(this)
        locationPresenter.attachView(this)
        initViews()
        getCurrentLocation()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the subscriber configuration screen, so
        // the open bottom sheet shows the current subscriber data.
        updateSubscriberInfoList()
        registerBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterBroadcastReceiver()
    }

    private fun registerBroadcastReceiver() {
        // Registering in onResume and unregistering in onPause means booking results broadcast
        // while the screen is paused are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter().apply {
            addAction("es.torsator.pidetaxi.tripBookingFailed")
            addAction("es.torsator.pidetaxi.tripBookingSucceed")
        })
    }

    private fun unregisterBroadcastReceiver() = LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)

    private fun initViews() {
        tvChooseCompany.setOnClickListener { showCompaniesDialog() }
        btnContinue.setOnClickListener { getCompany() }
    }

    private fun showCompaniesDialog() {
        CompaniesDialog(this, companiesDialogListener, companies, selectedCompany).show()
    }

    private fun getCompany() {
        // Both the vehicle ID and a company are required; the ID is sent later as
        // vehicleIDToPreAssign.
        if (etTaxiId.text.toString().isEmpty() || selectedCompany == null) {
            showMessage(R.string.msg_all_data_are_required)
        } else {
            // With no address yet the let skips the request silently; the location and its
            // latitude and longitude are forced with !!.
            address?.let { companiesPresenter.getCompany(it.location!!.latitude!!, it.location!!.longitude!!, selectedCompany!!.id) }
        }
    }

    private fun getCurrentLocation() {
        // The loading indicator is hidden in the broadcast receiver when a booking result arrives.
        showLoading()
        location.start()
    }

    private fun getAddressByLatLng(latitude: Double, longitude: Double) {
        locationPresenter.getAddressByLatLng(LatLng(latitude, longitude))
    }

    private fun getCompanies() {
        address?.let { mPresenter.getCompanies(it.location!!) }
    }

    // A fix is accepted when at least one coordinate is non-zero: (0.0, 0.0) is ignored, while
    // (40.4, 0.0) is accepted.
    override fun onLocationChange(latitude: Double, longitude: Double) {
        if ((latitude != 0.0) || (longitude != 0.0)) {
            getAddressByLatLng(latitude, longitude)
            // Stopping after the first accepted fix means the address is geocoded and companies
            // are loaded only once.
            location.stop()
        }
    }

    override fun onGettingCompaniesSuccess(companies: MutableList<Company>) {
        // Replaces the list shown by CompaniesDialog; a company can only be chosen after this
        // arrives.
        this.companies = companies
    }

    override fun onGettingCompaniesFailed() {
        showNoTaxiOnTheFlyDialog()
    }

    private fun showNoTaxiOnTheFlyDialog() {
        DialogUtils.showDialogWithActionNotCancelable(this, getString(R.string.msg_there_is_no_taxi_on_the_fly_in_this_area), object : ConfirmationDialogListener {
            override fun onClick() {
                hideKeyboard()
                finish()
            }
        })
    }

    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {
        // Booking continues only when an area config exists and allows trips; a missing config
        // counts the same as canBookTrip being false.
        if (companyResponse.areaConfig != null && companyResponse.areaConfig!!.canBookTrip) {
            subscriberInfoList = companyResponse.company?.subscriberInfo
            var subscriberInfoListString: String? = null
            // A null or empty list is passed to the bottom sheet as a null string rather than as
            // JSON.
            if (!subscriberInfoList.isNullOrEmpty()) {
                subscriberInfoListString = Gson().toJson(subscriberInfoList)
            }
            showTaxiOnTheFlyBottomSheet(subscriberInfoListString)
        } else {
            showNoTaxiOnTheFlyDialog()
        }
    }

    private fun updateSubscriberInfoList() {
        if (selectedCompany != null) {
            // The selected company's own subscriberInfo takes priority; otherwise the list last
            // taken from the company response is run through the presenter again.
            if (selectedCompany?.subscriberInfo != null) {
                subscriberInfoList = mPresenter.updateSubscriberInfoList(selectedCompany!!.subscriberInfo)
                // The bottom sheet only exists once a company has been confirmed
                if (::totfSubscribersBottomSheet.isInitialized) {
                    totfSubscribersBottomSheet.updateSubscriberData(selectedCompany!!.id, selectedCompany?.subscriberInfo!!)
                }
            } else {
                subscriberInfoList = mPresenter.updateSubscriberInfoList(subscriberInfoList)
                if (::totfSubscribersBottomSheet.isInitialized) {
                    totfSubscribersBottomSheet.updateSubscriberData(selectedCompany!!.id, subscriberInfoList!!)
                }
            }
        }
    }

    override fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse) { /* no-op */
    }

    private fun showTaxiOnTheFlyBottomSheet(subscriberInfoListString: String?) {
        totfSubscribersBottomSheet = TOTFSubscribersBottomSheet.newInstance(subscriberInfoListString, selectedCompany!!.id)
        totfSubscribersBottomSheet.show(supportFragmentManager, TOTFSubscribersBottomSheet::class.java.name)
    }

    override fun onAccountSelected(subscriberAccount: SubscriberAccount) {
        this.subscriberAccount = subscriberAccount
        // The presenter picks the SubscriberInfo matching the chosen account from the list; a null
        // result makes handleCreateTrip show the not-found message.
        this.subscriberInfo = subscriberRulesPresenter.getDesiredSubscriberInfo(subscriberInfoList!!, subscriberAccount)
        handleCreateTrip()
    }

    private fun handleCreateTrip() {
        subscriberInfo.let {
            if (subscriberInfo != null) {
                // When the rules include a to-address rule, the configuration screen is opened
                // first, and onActivityResult then calls createTrip with the returned config and
                // destination.
                if (subscriberRulesPresenter.isSubscriberRulesNotNullWithToAddressRule(subscriberInfo!!.rules)) {
                    navigateToSubscriberConfiguration()
                } else {
                    createTrip()
                }
            } else {
                showMessage(R.string.msg_subscriber_info_not_found)
            }
        }
    }

    private val companiesDialogListener = object : CompaniesDialog.Listener {
        // Only records the choice; the company is not checked against the server until Continue
        // calls getCompany.
        override fun onCompanySelected(company: Company) {
            selectedCompany = company
            tvChooseCompany.text = company.name
        }
    }

    private fun createTrip() {
        val createTripRequest = CreateTripRequest()
        // Relies on the company, account and subscriberInfo credentials set earlier in the flow;
        // each is forced with !! here.
        createTripRequest.companyId = selectedCompany!!.id
        createTripRequest.bookingType = TripRequestType.NOW.value
        createTripRequest.paymentMethod = PaymentType.SUBSCRIBER.type
        createTripRequest.pickupAddress = address
        // A destination exists only when the configuration screen returned one; otherwise the
        // request has no destination.
        tripDestinationAddress?.let { createTripRequest.destinationAddress = it }
        createTripRequest.remarks = getString(R.string.taxi_on_the_fly)
        createTripRequest.subscriberId = subscriberAccount!!.subscriberId
        createTripRequest.subscriberUserId = subscriberAccount!!.subscriberUserId
        createTripRequest.subscriberPassword = subscriberInfo!!.credentials!!.password
        if (createTripRequest.paymentMethod == PaymentType.SUBSCRIBER.type) {
            // A null config (Gson yields null when the result has no subscriberConfig string) is
            // replaced by a fresh SubscriberConfig, so name and email below are always written
            // into an object.
            subscriberConf?.let { createTripRequest.subscriberConfig = subscriberConf }
            if (createTripRequest.subscriberConfig == null) { createTripRequest.subscriberConfig = SubscriberConfig() }
        }
        createTripRequest.subscriberConfig?.subscriberName = subscriberAccount?.subscriberName
        createTripRequest.subscriberConfig?.subscriberEmail = subscriberAccount?.subscriberEmail
        createTripRequest.vehicleIDToPreAssign = etTaxiId.text.toString()
        createTripRequest.tripType = TripType.TAXI_ON_THE_FLY.type
        mainPresenter.createTrip(createTripRequest)
    }

    override fun onCreateTripSuccess(tripId: String) {
        // Only stored; navigation waits for the success broadcast handled by TaxiOnTheFlyReceiver.
        this.tripId = tripId
    }

    override fun onCreateTripError() {
        showMessage(R.string.error_booking_failed)
    }

    override fun onAreaDataReceived(geoCodeData: GeoCodeData, latLng: LatLng) {
        // The presenter chooses which geocode result to use, and the address combines it with the
        // original coordinates.
        val targetGeoCode = locationPresenter.getTargetGeoCode(geoCodeData)
        address = locationPresenter.createAddressFromGeoCode(targetGeoCode, latLng)
        getCompanies()
    }

    private fun navigateToTrackingScreen(tripId: String) {
        // Extras are passed as strings, so the company and pickup address are serialized to JSON;
        // the name extras are added only when present.
        val bundle = hashMapOf<String, String>()
        bundle["tripId"] = tripId
        selectedCompany?.name?.let { bundle["companyName"] = it }
        bundle["company"] = Gson().toJson(selectedCompany)
        bundle["pickupAddress"] = Gson().toJson(address)
        bundle["paymentMethod"] = PaymentType.SUBSCRIBER.type
        subscriberInfo?.name?.let { bundle["subscriberName"] = it }
        bundle["comingFromScreen"] = "taxiOnTheFlyActivity"
        navigateToWithIntentExtras(TrackingActivity::class.java, bundle)
    }

    private fun navigateToSubscriberConfiguration() {
        val bundle = Bundle()
        bundle.putString("companyId", selectedCompany!!.id)
        bundle.putString("pickupAddress", Gson().toJson(address))
        bundle.putString("subscriberInfo", Gson().toJson(subscriberInfo))
        bundle.putString("subscriberAccount", Gson().toJson(subscriberAccount))
        // The request code 6 is matched in onActivityResult to recognise this screen's result.
        navigateToWithResult(SubscriberConfigurationsActivity::class.java, bundle, 6)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the flow waiting with no trip
        // created.
        if (resultCode != Activity.RESULT_OK || requestCode != 6) {
            return
        }
        // data is forced with !!, so an OK result must carry an intent; the bundle itself may be
        // null, in which case config and destination stay unset or null.
        val bundle = getDataResult(data!!)
        val subscriberConf = Gson().fromJson(bundle?.getString("subscriberConfig"), SubscriberConfig::class.java)
        bundle?.getString("destinationAddress")?.let {
            tripDestinationAddress = Gson().fromJson(it, Address::class.java)
        }
        this.subscriberConf = subscriberConf
        createTrip()
    }

    inner class TaxiOnTheFlyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any booking broadcast ends the loading state started when the location lookup began.
            hideLoading()

            when {
                // If the success broadcast arrives before onCreateTripSuccess, tripId is still
                // null and an empty string is passed instead.
                intent?.action == "es.torsator.pidetaxi.tripBookingSucceed" -> navigateToTrackingScreen(tripId ?: "")
                // The failure dialog only informs; dismissing it leaves the user on this screen to
                // retry.
                intent?.action == "es.torsator.pidetaxi.tripBookingFailed" -> { showDialogWithAction(getString(R.string.error_booking_failed),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            /* no-op */
                        }
                    })
                }
            }
        }
    }
}
