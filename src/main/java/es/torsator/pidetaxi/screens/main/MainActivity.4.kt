package es.torsator.pidetaxi.screens.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
import es.torsator.pidetaxi.hms.MyHMSService
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSPresenter
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.favorite.FavoritePresenter
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoPresenter
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsPresenter
import es.torsator.pidetaxi.utils.DeviceUtils
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.expand
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable
import org.m0skit0.android.mapswrapper.model.LatLng

/**
 * Screen that collects pickup, destination and trip options and requests fare estimates. It acts
 * as the view for several presenters and as the listener for its dialogs.
 */
class MainActivity :
    BaseActivity<MainContract.View,
            MainPresenter>(),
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

    companion object {
        private const val RC_PICKUP_ADDRESS = 3
        private const val RC_DESTINATION_ADDRESS = 4
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            showBackButton()

            // Both values are cleared before parsing, so a result without a predicted area or
            // popular-place flag does not inherit the previous selection's values.
            lastPredictedArea = null
            isGooglePopularPlace = false

            // A RESULT_OK result is expected to carry an Intent; the !! throws if data is null.
            val dataResult = getDataResult(data!!)
            val addressStr = dataResult?.getString("address")
            // Gson returns null for a null JSON string, so a missing "address" or "predictedArea"
            // entry yields null rather than an exception.
            val addressString = Gson().fromJson(addressStr, Address::class.java)
            lastPredictedArea = Gson().fromJson(
                dataResult?.getString("predictedArea"),
                PredictedArea::class.java
            )
            val cvTripEstimate = findViewById<CardView>(R.id.cvTripEstimate)
            cvTripEstimate.gone()

            when (requestCode) {
                RC_PICKUP_ADDRESS -> {
                    // Choosing a new pickup clears the previous trip state before the new address
                    // is applied.
                    resetAll()
                    dataResult?.let {
                        isGooglePopularPlace = it.getBoolean("isPopularPlace", false)
                    }

                    // A non-null favorite means the pickup came from a saved place. The icons then
                    // offer removal instead of adding.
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
                    val finalAddressName = getPopularPlaceName(addressString)

                    reinitiateRadar()
                    pickupLocationNotConfirmed()
                    // Popular places carry no street number, so "-" stands in as the building
                    // number. The flag is stored in either case.
                    if (isGooglePopularPlace) {
                        addressString.buildingNumber = "-"
                        googlePickupLocationIsPopularPlace = isGooglePopularPlace
                    } else {
                        googlePickupLocationIsPopularPlace = isGooglePopularPlace
                    }
                    tripPickupAddress = addressString
                    setGlobalPickupLocation(addressString)
                    findViewById<TextView>(R.id.tvCurrentLocation).text = finalAddressName
                    // The pickup address must carry a latitude and longitude; these !! throw if
                    // the returned address has no coordinates.
                    getMapFragment().changeCameraLocation(
                        LatLng(
                            tripPickupAddress!!.location!!.latitude!!,
                            tripPickupAddress!!.location!!.longitude!!
                        ),
                        false
                    )

                }

                RC_DESTINATION_ADDRESS -> {
                    dataResult?.let {
                        isGooglePopularPlace =
                            it.getBoolean("isPopularPlace", false)
                    }
                    // A new destination invalidates any earlier taxi-meter and price-type
                    // estimates, so both are cleared before new ones are requested.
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

                    // Tolls and taxi-meter are checked here, so the price-type checks below read
                    // the radio state after this reset.
                    findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
                    findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true

                    // The trip calculator is shown only when some payment method supports a fixed
                    // or maximum price.
                    if (getPaymentMethodSupportingFor(AgreedPriceTypes.FIXED_PRICE).isNotEmpty() ||
                        getPaymentMethodSupportingFor(AgreedPriceTypes.MAX_PRICE).isNotEmpty()
                    ) {
                        showTripCalculator()
                    }

                    // Every agreed-price branch calls priceTypeEstimate(null) so that a new
                    // request is made. Only the remaining case uses the taxi-meter estimate.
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

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The destination request code is also used for the location permission request. Location
        // is read only when the first permission is granted.
        if (requestCode == RC_DESTINATION_ADDRESS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMapFragment().getMyLocation()
            }
        }
    }


    private val TAG: String = MainActivity::class.java.simpleName
    private lateinit var userInfoPresenter: UserInfoPresenter
    private lateinit var registerFCMPresenter: RegisterFCMPresenter
    private lateinit var registerHMSPresenter: RegisterHMSPresenter
    private var favoritePresenter: FavoritePresenter? = null
    private var inProgressTripsPresenter: InProgressTripsPresenter? = null
    private var favoriteSelected: FavoritePlace? = null
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var company: Company? = null
    private var tripPaymentMethod: String? = null
    private var scheduleTimeMilliseconds: Long? = null
    private var userTimestamp: String? = null
    private var compositeDisposable: CompositeDisposable? = null
    private var tripNumberOfPassengers = 0
    private var tripNumberOfBags: Int? = null
    private var tripSubscriberConfig: SubscriberConfig? = null
    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var taxiMeterEstimateIsBeingCalled = false
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null
    private var priceTypeEstimateResponse: Map<PaymentMethods, PriceTypeEstimateResponse>? = null


    private var selectedVehiclePreferences: MutableList<Preference>? = null
    private var isGooglePopularPlace: Boolean = false
    private var googlePickupLocationIsPopularPlace: Boolean = false
    private var lastPredictedArea: PredictedArea? = null

    private fun reinitiateRadar() {
        // A new CompositeDisposable replaces the previous reference before vehicles are fetched
        // again for the new pickup.
        compositeDisposable = CompositeDisposable()
        getVehicles()
    }

    private fun createMarkerAndZoom(address: Address) {
        // No destination marker is added unless the address has both coordinates, so an address
        // without a location adds none.
        if (address.location != null && address.location?.latitude != null && address.location?.longitude != null) {
            getMapFragment()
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
        // The presenter is given the token held by MyHMSService when it is created.
        registerHMSPresenter = RegisterHMSPresenter(MyHMSService.token)
        registerHMSPresenter.attachView(this)
    }

    private fun initFavoritePresenter() {
        favoritePresenter = FavoritePresenter()
        favoritePresenter?.attachView(this)
    }

    private fun initPresenters() {
        initUserInfoPresenter()
        // Only one of the FCM or HMS presenters is initialised. registerClientForFCM uses the same
        // availability check, so it only ever touches the lateinit presenter that was actually
        // set.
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
        getMPresenter().getAppSettings()
    }

    /**
     * Must run after initPresenters, because it uses the lateinit presenter chosen there.
     */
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

    private fun estimate() {
        if (tripPickupAddress != null && tripDestinationAddress != null && company?.id != null) {
            // Guards against firing a second taxi-meter estimate while one is already in flight.
            // The flag is set here before the presenter call.
            if (!taxiMeterEstimateIsBeingCalled) {
                taxiMeterEstimateIsBeingCalled = true

                var requestType = 0
                var scheduleTimeMilliseconds: Long? = null
                // The let block ends in an assignment, so it yields Unit when a schedule time is
                // set and null otherwise. tripTime is therefore non-null exactly for scheduled
                // trips, which selects SCHEDULED here or NOW below.
                val tripTime = this@MainActivity.scheduleTimeMilliseconds?.let {
                    requestType = TripRequestType.SCHEDULED.value
                    scheduleTimeMilliseconds = this@MainActivity.scheduleTimeMilliseconds
                }
                if (tripTime == null) {
                    requestType = TripRequestType.NOW.value
                    scheduleTimeMilliseconds = null
                }

                // MAX_PRICE takes precedence over FIXED_PRICE when both are allowed. If neither is
                // allowed, the plain taxi-meter estimate below is used instead.
                val agreedPriceType = if (isPriceTypeAllowed(AgreedPriceTypes.MAX_PRICE)) {
                    AgreedPriceTypes.MAX_PRICE
                } else if (isPriceTypeAllowed(AgreedPriceTypes.FIXED_PRICE)) {
                    AgreedPriceTypes.FIXED_PRICE
                } else null

                if (agreedPriceType != null) {
                    Log.d(TAG, ">>> estimateWithAgreedPrice")
                    getMPresenter().estimateWithAgreedPrice(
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
                    // The plain estimate needs only the two addresses and the company id.
                    getMPresenter().estimate(
                        tripPickupAddress!!,
                        tripDestinationAddress!!,
                        company?.id!!
                    )
                }
            }

        }
    }

    private fun priceTypeEstimate(priceTypeEstimateResponse: PriceTypeEstimateResponse?) {

        Log.d(
            TAG, ">>> tripPickupAddress = $tripPickupAddress\n" +
                    "tripDestinationAddress = $tripDestinationAddress\n" +
                    "company?.id = ${company?.id}\n" +
                    "tripNumberOfPassengers = $tripNumberOfPassengers\n" +
                    "priceTypeEstimateResponse = $priceTypeEstimateResponse\n"
        )


        // A fresh request is sent only when nothing has been passed in. It also needs a pickup, a
        // destination, a company id and at least one passenger; if any of these is missing,
        // nothing is requested.
        if (tripPickupAddress != null && tripDestinationAddress != null && company?.id != null && tripNumberOfPassengers != 0 && priceTypeEstimateResponse == null) {

            var scheduleTimeMilliseconds: Long? = null
            var requestType = 0
            // Same pattern as in estimate(): tripTime is Unit when a schedule time exists and null
            // otherwise, which drives the choice of requestType.
            val tripTime = this@MainActivity.scheduleTimeMilliseconds?.let {
                scheduleTimeMilliseconds = this@MainActivity.scheduleTimeMilliseconds
                requestType = TripRequestType.SCHEDULED.value
            }
            if (tripTime == null) {
                scheduleTimeMilliseconds = null
                requestType = TripRequestType.NOW.value
            }

            Log.d(TAG, ">>> priceTypeEstimate!")
            // The booking options, such as bags, tariff, tolls, payment method, subscriber data
            // and vehicle preferences, are sent with the price-type request. The agreed-price
            // estimate in estimate() leaves them null.
            getMPresenter().priceTypeEstimate(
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

        // A response that was passed in skips the network call and goes straight to the success
        // handler. Passing null asks for a new estimate.
        if (priceTypeEstimateResponse != null) onPriceTypeEstimateSuccess(priceTypeEstimateResponse)

    }

}
