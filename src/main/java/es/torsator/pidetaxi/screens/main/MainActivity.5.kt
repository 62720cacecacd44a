package es.torsator.pidetaxi.screens.main

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.SubscriberConfig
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
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsPresenter
import es.torsator.pidetaxi.utils.LocationUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.m0skit0.android.mapswrapper.CommonMap

class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View,
    CompaniesContract.View,   UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View, OnPaymentMethodSelection,
    OnPreferencesSelection, NoteDialogListener, LocationCommunicator, OnAddPromoClickListener, OnActivatePromoClickListener,
    FavoriteContract.View, OnFavoriteNameEnteredListener, OnStreetNameEnteredListener,
    OnAddNumberOfPassengersClickListener, OnAddNumberOfPassengersAndBagsClickListener, InProgressTripsContract.View {



    private val TAG = MainActivity::class.java.simpleName

    private var map: CommonMap? = null

    // disposables
    private lateinit var compositeDisposable: CompositeDisposable
    private var radarDisposable: Disposable? = null
    private var isPickUpConfirmed = false

    // trip info
    private var company: Company? = null

    private var pickUpNote: String? = null
    private var promo: Promo? = null
    private var lastPredictedArea: PredictedArea? = null
    private var isGooglePopularPlace = false
    private var googlePickupLocationIsPopularPlace = false

    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var tripPaymentMethod: String? = null
    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedVehiclePreferences: List<Preference>? = null
    private var tripRouteId: Int? = null
    private var tripAgreedPrice: Double? = null
    private var tripPromoId: String? = null
    private var tripSubscriberId: String? = null
    private var tripSubscriberUserId: String? = null
    private var tripSubscriberPassword: String? = null

    private var tripNumberOfBags: Int? = null
    private var tripNumberOfPassengers: Int = 0
    private var tripSubscriberConfig: SubscriberConfig? = null
    private var scheduleTimeMilliseconds: Long? = null
    private var isScheduledTrip = false
    private var companyId: String? = null
    private var userTimestamp: String? = null
    lateinit private var inProgressTripsPresenter: InProgressTripsPresenter


    /**
     * Replaces the radar subscription. The old one is removed from the composite and disposed
     * first, so two radars never update the map at once. No new radar starts until both a pickup
     * address and a map exist.
     */
    private fun getVehicles() {
        // Cleared so the next company lookup is not pinned to a previously chosen company.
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
        // Also runs when no new radar was created. In that case radarDisposable still points to
        // the disposed one, and adding a disposed item to a CompositeDisposable has no effect.
        radarDisposable?.let {
            compositeDisposable.add(radarDisposable!!)
        }
    }



    private fun clearVehicles(){
        mapFragment.clearVehicles()
    }


    private fun startObservingRadar() {
        radarLiveData.observe(this) {
            Log.d(TAG, ">>>Start Observing Radar:: \n-> Vehicles ==>  " + Gson().toJson(it))
            mapFragment.updateRadarVehicles(it)
        }
    }



    /**
     * Every new pickup shows the add-to-favorite icon again and drops the earlier prediction and
     * company, because they belonged to the old location.
     */
    override fun onLocationPicked(address: Address) {
        Log.e(TAG, ">>> LOCATION PICKED")
        findViewById<ImageView>(R.id.ivAddToFavorite).visible()
        findViewById<ImageView>(R.id.ivRemoveFromFavorite).gone()
        // Blank city names are replaced with "NA" so later steps always see a non-empty city.
        if (address.cityName.isEmpty()) {
            address.cityName = "NA"
        }
        tripPickupAddress = address

        companyId = null
        lastPredictedArea = null
        setGlobalPickupLocation(address)


        val addressName: String = getPopularPlaceName(address)

        findViewById<TextView>(R.id.tvCurrentLocation).text = addressName

        // The UI and radar are reset only before the pickup is confirmed. A confirmed pickup keeps
        // its current trip UI.
        if (!isPickUpConfirmed) {
            pickupLocationNotConfirmed()
            Log.e("duplicate action ", "reset ui")
            reinitiateRadar()
        }

    }

    /**
     * The predicted place's main text is used only when the pick came from a popular place and
     * that text exists. Otherwise the map name is used, with surrounding whitespace trimmed.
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
     * Location picking is armed before the permission check, so the map works even while
     * permission is being requested.
     */
    override fun onMapReady(map: CommonMap?) {
        this.map = map
        mapFragment.pickLocation()
        if (LocationUtils.checkIfHaveLocationPermission(this)) {
            mapFragment.getMyLocation()
        } else {
            LocationUtils.requestForSpecificPermission(this)
        }
    }

    /**
     * Payment buttons stay disabled until the company lookup finishes; they must be re-enabled
     * elsewhere.
     */
    private fun getCompany(latitude: Double, longitude: Double, companyId: String? = null) {
        enablePaymentOptionsButtons(false)
        Log.d(TAG, ">>> GetCompany -> latitude - $latitude ; longitude - $longitude ; companyId - $companyId")

        companiesPresenter.getCompany(latitude, longitude, companyId)
    }

    /******* Base Card  */
    private fun updateUIToDefault() {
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

    /**
     * The schedule time text is cleared here, so hiding the views also drops the displayed time.
     */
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
        val createTripRequest = CreateTripRequest()
        createTripRequest.companyId = company?.id
        // Any non-null schedule time makes the request SCHEDULED. createTrip still branches on
        // isScheduledTrip, so the two flags must be kept in step.
        if (scheduleTimeMilliseconds != null) {
            createTripRequest.bookingType = TripRequestType.SCHEDULED.value
            createTripRequest.bookingDate = scheduleTimeMilliseconds
        } else {
            createTripRequest.bookingType = TripRequestType.NOW.value
        }
        createTripRequest.paymentMethod = tripPaymentMethod
        selectedCreditCard?.let { createTripRequest.paymentId = selectedCreditCard!!.id }
        // Runs after the credit card step, so a selected PayPal account overrides the card id when
        // both are set.
        selectedPayPalAccount?.let { createTripRequest.paymentId = selectedPayPalAccount!!.id }
        selectedVehiclePreferences?.let { createTripRequest.vehiclePreferences = selectedVehiclePreferences }
        createTripRequest.pickupAddress = tripPickupAddress
        createTripRequest.userTimezone = userTimestamp
        createTripRequest.destinationAddress = tripDestinationAddress

        // Popular-place pickups have no real building number, so "-" is written into the pickup
        // address. That address object is the same one held in tripPickupAddress.
        if (googlePickupLocationIsPopularPlace) {
            createTripRequest.pickupAddress?.buildingNumber = "-"
        }
        pickUpNote?.let { createTripRequest.remarks = it }

        createTripRequest.routeId = tripRouteId
        createTripRequest.numberOfBags = tripNumberOfBags
        createTripRequest.numberOfPassengers = tripNumberOfPassengers
        createTripRequest.agreedPriceType = checkTariff()?.toString
        // The agreed price is only sent when a tariff type exists. Otherwise it is forced to null,
        // even if a price was stored earlier.
        if (createTripRequest.agreedPriceType != null)
            createTripRequest.agreedPrice = tripAgreedPrice
        else
            createTripRequest.agreedPrice = null
        createTripRequest.includesTolls = checkTolls()
        tripPromoId?.let { createTripRequest.promoId = tripPromoId }
        tripSubscriberId?.let { createTripRequest.subscriberId = tripSubscriberId }
        tripSubscriberUserId?.let { createTripRequest.subscriberUserId = tripSubscriberUserId }
        tripSubscriberPassword?.let { createTripRequest.subscriberPassword = tripSubscriberPassword }

        // Subscriber trips always get non-blank remarks ("-" as filler) and a non-null subscriber
        // config, built empty when none was chosen.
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
     * Pickup is checked first and one sheet is shown at a time. After each entry,
     * onStreetNameEntered calls this again until both streets are filled. A null destination is
     * allowed.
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

    /**
     * The type string must match the argument passed to StreetNameBottomSheet.newInstance exactly.
     * An unknown type changes nothing but still re-runs validation.
     */
    override fun onStreetNameEntered(name: String, argAddressType: String) {
        if (argAddressType == "pickupAddress") {
            tripPickupAddress?.streetName = name
        } else if (argAddressType == "destinationAddress") {
            tripDestinationAddress?.streetName = name
        }
        validateStreetNameAndCreateTrip()
    }

    /**
     * The note dialog takes priority. When notes are required the trip is not created, and the
     * flow must restart after the note is entered.
     */
    private fun createTrip() {
        val createTripRequest = createTripRequestModel()
        if (isNotesNeeded(createTripRequest)) {
            showNoteDialog()
            return
        }
        // A missing or non-numeric promo end date becomes null, which skips the whole promo date
        // check.
        val promoEndData = promo?.endDate?.toLongOrNull()

        promoEndData?.let {

            // Only checked while the promo-activated label is visible and the trip is scheduled.
            // The promo end date and the schedule time are compared as raw longs, so both must use
            // the same epoch unit.
            if (scheduleTimeMilliseconds != null && findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility == View.VISIBLE && promo?.endDate!!.toLong() < scheduleTimeMilliseconds!!) {
                // The schedule is rejected only for PayPal or credit card payments. Other payment
                // methods go ahead even when the schedule falls after the promo end date.
                if (findViewById<PideTaxiTextView>(R.id.tvPromoActivated).visibility == View.VISIBLE && (tripPaymentMethod == PaymentType.PAY_PAL.type || tripPaymentMethod == PaymentType.CREDIT_CARD.type)) {
                    showScheduleDateNotWithinPromoErrorDialog()
                    return
                }
            }
        }
        // Immediate trips first fetch in-progress trips (argument 1), and booking continues from
        // that response. Scheduled trips book directly.
        if (!isScheduledTrip) {
            inProgressTripsPresenter.getInProgressTrips(1)
        } else {
            initiateBookingTrip()
        }
    }


}
