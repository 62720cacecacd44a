package es.torsator.pidetaxi.screens.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.google.android.material.navigation.NavigationView
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.VehicleResponse
import es.torsator.pidetaxi.enums.AgreedPriceTypes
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
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

class MainActivity :
    BaseActivity<MainContract.View, MainPresenter>
    (), MainContract.View,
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

    private val TAG = javaClass.simpleName
    private var tripPaymentMethod: String? = null
    private var subscriberPaymentMethod: String? = null
    private var tripSubscriberId: String? = null

    private var hasInsertedPassengers: Boolean? = null
    private var taxiMeterEstimateResponse: TaxiMeterEstimateResponse? = null
    private var companyId: String? = null

    private var selectedVehiclePreferences: List<Preference>? = null

    private var priceTypeEstimateResponse: MutableMap<PaymentMethods, PriceTypeEstimateResponse> = mutableMapOf()

    private var gotUserInfo: Boolean = false
    private var gotAppSettings: Boolean = false
    private var isAppSubscriberSupported: Boolean = false
    private var isCompanySubscriberSupported: Boolean = false

    private var tripNumberOfPassengers: Int = 0
    private var tripNumberOfBags: Int? = null

    private var denySimultaneousTrips: Boolean? = null

    // Picks the cached estimate matching the current payment method, tariff, tolls and preferences
    private fun updatePriceTypeEstimate() {
        var itemPriceTypeEstimate: PriceTypeEstimateResponse? = null

        // If several cached entries match, the last one iterated wins, since each match overwrites
        // the previous choice.
        for (paymentMethod in priceTypeEstimateResponse) {
            // Preferences are compared with list equality, so the same preferences in a different
            // order do not match a cached entry.
            if (paymentMethod.key.type == tripPaymentMethod &&
                paymentMethod.key.tariff == checkTariff() &&
                paymentMethod.key.includeTolls == checkTolls() &&
                paymentMethod.key.vehiclesPreference == selectedVehiclePreferences
            ) {
                // Only an entry whose description equals the non-null trip subscriber id is taken;
                // with a null subscriber id nothing is selected and the estimate is cleared via
                // priceTypeEstimate(null).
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
        // Called even when nothing matched, passing null so the shown fixed or maximum price is
        // reset rather than left stale.
        priceTypeEstimate(itemPriceTypeEstimate)
    }

    /**
     * Returns null when neither fixed nor maximum price is checked, which is how a taximeter trip
     * is represented in the estimate keys.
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
     * Null means neither toll option is checked; cache keys with a null includeTolls only match in
     * that state.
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
        // Each price type is handled in its own if, and the fixed price branch switches to
        // taximeter, so at most one of the two blocks shows a dialog per call.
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

            // The previously received taximeter estimate is replayed; without one the estimate
            // card is hidden instead of showing a price for the failed type.
            if (taxiMeterEstimateResponse != null) {
                onEstimateSuccess(taxiMeterEstimateResponse!!)
            } else {
                findViewById<CardView>(R.id.cvTripEstimate).gone()
            }
        }

        // Tolls and no tolls are checked separately but lead to the same fallback; once the first
        // sets rbTolls, the no-tolls branch only runs if the group lets both stay checked.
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
            // Null is treated like false here, so the user is asked to confirm instead of being
            // blocked.
            if (denySimultaneousTrips == true) {
                showError(R.string.msg_simultaneous_trips_not_allowed)
            } else {
                showConfirmationDialog(
                    R.string.msg_you_have_trips_in_progress_are_you_sure_you_want_to_book_another_trip,
                    R.string.btn_yes,
                    R.string.btn_no,
                    object : ConfirmationDialogListener {
                        // Answering no does nothing; the booking simply isn't started.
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
            // With no trips in progress the booking starts straight away without a prompt.
            initiateBookingTrip()
        }
    }

    fun initiateBookingTrip() {
        val tripPost = createTripRequestModel()

        Log.d(TAG, ">>> InitiateBookingTrip!")
        mPresenter.createTrip(tripPost)
        // Bags are reset after each request so the next change in onAddNumberOfBagsListener always
        // counts as new and refetches estimates.
        tripNumberOfBags = null
    }

    override fun onGettingVehiclesSuccess(vehicleResponse: VehicleResponse) {
        Log.d(TAG, ">>> VehicleResponse = $vehicleResponse")
        companyId = vehicleResponse.companyId

        //Validar si tiene la forma de pago suscriptor
        isCompanySubscriberSupported =
            vehicleResponse.paymentMethods.any { it.code == PaymentType.SUBSCRIBER.type }

        checkTaxiOnTheFlyOption(vehicleResponse)
    }

    /**
     * Clearing companyId keeps later requests from using a company whose vehicles failed to load.
     */
    override fun onGettingVehiclesFailed() {
        companyId = null
        clearVehicles()
    }

    private fun checkTaxiOnTheFlyOption(company: VehicleResponse) {
        val book = findViewById<NavigationView>(R.id.navView)
        val menu = book.menu
        val taxiOnTheFly = menu.findItem(R.id.navMenuTaxiOnTheFly)

        // Visibility is left untouched until both user info and app settings have arrived, since
        // the subscriber flags depend on them.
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
        // Estimates depend on passenger count, so a change empties the cache and clears the shown
        // estimate; the same count keeps the cache.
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
        // The null check is redundant with the inequality but makes explicit that the first entry
        // always invalidates the cache.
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
     * Cancelling with zero passengers means no count was ever given, so the form falls back to
     * taximeter with tolls, which needs no passenger count.
     */
    override fun onAddNumberOfPassengersCancelledListener(numberOfPassengers: Int) {
        if (numberOfPassengers == 0) {
            findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
            findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
        }
    }

    private fun showViewWithAnimation(view: View) {
        // Cancelling first stops a running hide animation from making the view gone after it was
        // shown.
        view.animation?.cancel()
        view.visible()
        // Clearing the listener drops any leftover hide listener, which would otherwise call
        // gone() when this fade-in ends.
        view.animate().alpha(1f).setDuration(300L).setListener(null)
    }

    private fun hideViewWithAnimation(view: View) {
        view.animation?.cancel()
        // The view is only made gone after the fade ends, so it stays laid out during the 300 ms
        // animation.
        view.animate().alpha(0f).setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.gone()
                }
            })
    }

    inner class StopRadarReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only this action is handled; any other broadcast delivered to the receiver is
            // ignored.
            if (intent?.action == "es.torsator.pidetaxi.stopRadar") {
                stopRadar()
            }
        }
    }

    inner class MainActivityReceiver: BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            // Other actions are ignored; this one reports that booking a scheduled trip failed.
            if(intent?.action == "es.torsator.pidetaxi.tripScheduledBookedFailed"){
                showScheduledTripFailed()
            }
        }

    }

    override fun onVersionError(error: String?){
        val listener = object : ConfirmationDialogListener{
            override fun onClick() {
                val appPackageName = packageName
                // The market scheme opens the store app; if no activity handles it, the web store
                // page is opened instead.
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
                // The activity closes after sending the user to the store, so the outdated version
                // can't be used further.
                finish()
            }
        }

        // A null error becomes the text "null" through toString().
        showDialogWithAction(error.toString(), listener)


    }

    override fun getContentLayout(): Int {
        return R.layout.activity_main
    }


}
