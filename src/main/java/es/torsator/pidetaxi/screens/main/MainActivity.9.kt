package es.torsator.pidetaxi.screens.main

import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.favorite.FavoritePresenter
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.FavoriteNameBottomSheet
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CurrencyUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.activity_main.*
import org.m0skit0.android.mapswrapper.model.LatLng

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

    /**
     * Holds agreed price estimates per combination of payment method, tariff, tolls, subscriber
     * and preferences.
     */
    private var priceTypeEstimateResponse: MutableMap<PaymentMethods, PriceTypeEstimateResponse> = HashMap()
    private val TAG = MainActivity::class.java.simpleName
    private var selectedVehiclePreferences: List<Preference>? = null

    /**
     * True while an estimate request is pending; each estimate callback resets it.
     */
    private var taxiMeterEstimateIsBeingCalled: Boolean = false

    private var promo: Promo? = null

    // Variables to store TripCreate parameters
    private var company: Company? = null
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null
    private var tripPromoId: String? = null

    private var tripAgreedPrice: Double? = null
    private var tripRouteId: Int? = null
    private var tripPaymentMethod: String? = null
    private var tripSubscriberId: String? = null

    private lateinit var favoritePresenter: FavoritePresenter


    private fun updateLocationMarker() {
        // The marker is moved to the pickup address only while the map is being dragged; otherwise
        // the call returns without touching it.
        if (!getMapFragment().isMapDragged()) {
            return
        }

        // Both coordinates are checked first because the non-null assertions below would throw on
        // a missing latitude or longitude.
        if (tripPickupAddress?.location != null &&
            tripPickupAddress?.location?.latitude != null &&
            tripPickupAddress?.location?.longitude != null
        ) {
            getMapFragment().updateMyLocationMarker(
                LatLng(
                    tripPickupAddress?.location?.latitude!!,
                    tripPickupAddress?.location?.longitude!!
                )
            )

        }

    }

    private fun enableDraggingMap() {
        getMapFragment().enableDragging()
    }

    private fun disableDraggingMap() {
        getMapFragment().disableDragging()
    }

    override fun onAddPromoClick(promoCode: String) {
        // With no promo loaded, a typed code is silently ignored and no error is shown.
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

    override fun onActivatePromoClick() {

        // The views are hidden and the activated label shown even when no promo is loaded, in
        // which case no promo id is set.
        promo?.let { promo ->
            tripPromoId = promo.id
        }
        hidePromoViews()
        tvPromoActivated.visible()

    }

    // FavoriteContract.View

    private fun createFavorite() {
        // The limit is checked before asking for a name, so the name sheet is never opened once
        // the maximum is reached.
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

    override fun onFavoriteNameEntered(name: String, actionType: String) {

        val favoritePlaceRequest = FavoritePlaceRequest()
        favoritePlaceRequest.name = name
        // The favorite is created from the current pickup address, whatever it is when the name is
        // entered.
        favoritePlaceRequest.address = tripPickupAddress

        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        AnalyticsUtils.addEventToAnalytics(
            mFirebaseAnalytics,
            FirebaseAnalyticsMethodValue.FAVORITE_CLICKED.value,
            FirebaseAnalyticsEventKey.EVENT_FAVORITE_ADD.key
        )

        favoritePresenter.createFavorite(favoritePlaceRequest)

    }

    override fun onEstimateWithAgreedPriceSuccess(priceTypeEstimate: PriceTypeEstimateResponse) {
        // Clears the in-flight flag on every outcome so later estimate requests are not blocked.
        taxiMeterEstimateIsBeingCalled = false

        val currencySymbol = CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)

        // The agreed price is rounded to two decimals, for example 12.5 becomes "12.50 €"; the
        // decimal separator follows the default locale.
        val priceFormated = String.format("%.2f", priceTypeEstimate.price) + " " + currencySymbol

        // The agreed price result is stored in taximeter form, so the fare shown later is the
        // formatted text with its currency symbol.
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

    override fun onEstimateWithAgreedPriceFailed() {
        // Falls back to the plain taximeter estimate; every address and the company id must
        // already be set, or the non-null assertions throw here.
        mPresenter.estimate(tripPickupAddress!!, tripDestinationAddress!!, company?.id!!)
    }

    override fun onEstimateSuccess(taxiMeterEstimateResponse: TaxiMeterEstimateResponse) {

        taxiMeterEstimateIsBeingCalled = false

        this.taxiMeterEstimateResponse = taxiMeterEstimateResponse

        estimationLabel.setText(R.string.label_taximeter_price)
        trip_fare_label.setText(R.string.trip_fare)
        // The server price text uses a dot, which is shown as a comma, for example "12.50" becomes
        // "12,50".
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

    override fun onEstimateFailed() {
        taxiMeterEstimateIsBeingCalled = false
        // The estimate card is only hidden when the taximeter option is selected, since an agreed
        // price estimate may still be showing otherwise.
        if (rbTaxiMeter.isChecked) {
            cvTripEstimate.gone()
        }
    }

    override fun onPriceTypeEstimateSuccess(priceTypeEstimateReponse: PriceTypeEstimateResponse) {

        // Saved first, keyed by the current selections, so the response can be reused for the same
        // combination.
        savePriceTypeEstimate(priceTypeEstimateReponse)

        // Shows the first column of the estimation tabs, which is collapsed until an agreed price
        // is available.
        estimationTabLayout.setColumnCollapsed(0, false)
        this.tripAgreedPrice = priceTypeEstimateReponse.price
        this.tripRouteId = priceTypeEstimateReponse.estimatedRouteId
        val currencySymbol = CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)

        // Default label, replaced below when the tariff is a maximum price.
        this.estimationLabel.setText(R.string.label_fixed_price)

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

        // Uses the stored agreed price, the same value just saved from this response.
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

    private fun checkForUpdatePriceToShow(preferences: List<Preference>) {
        // Only a changed preference list triggers a new agreed price estimate, so reselecting the
        // same preferences does not repeat the request.
        if (preferences != selectedVehiclePreferences) {
            selectedVehiclePreferences = preferences
            // A null tariff means no agreed price type applies, so there is nothing to
            // recalculate.
            if (checkTariff() != null) {
                Log.d(TAG, ">>> updatePriceTypeEstimate checkForUpdatePriceToShow!")
                updatePriceTypeEstimate()
            }
        }
    }

    private fun savePriceTypeEstimate(priceTypeEstimateResponse: PriceTypeEstimateResponse) {

        // The cache key is built from the current payment method, tariff, tolls, subscriber and
        // vehicle preferences, so changing any of these must happen before saving, or the estimate
        // is stored under the wrong combination.
        val paymentMethods = PaymentMethods(tripPaymentMethod, checkTariff(), checkTolls(), tripSubscriberId, selectedVehiclePreferences)
        this.priceTypeEstimateResponse[paymentMethods] = priceTypeEstimateResponse
    }
}
