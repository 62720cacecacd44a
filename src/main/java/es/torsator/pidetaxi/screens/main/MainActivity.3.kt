package es.torsator.pidetaxi.screens.main

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.ZoneConfig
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
import es.torsator.pidetaxi.screens.paymentmethods.PaymentMethodBottomSheet
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.preferences.PreferencesBottomSheet
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import java.util.Locale

class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View,
    CompaniesContract.View, UserInfoMainContract.View, RegisterFCMContract.View, RegisterHMSContract.View,
    OnPaymentMethodSelection, OnPreferencesSelection, NoteDialogListener, LocationCommunicator,
    OnAddPromoClickListener, OnActivatePromoClickListener, FavoriteContract.View, OnFavoriteNameEnteredListener,
    OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener, OnAddNumberOfPassengersAndBagsClickListener,
    InProgressTripsContract.View {

    private var company: Company? = null
    private var companyId: String? = null
    private var favoriteSelected: FavoritePlace? = null
    private var googlePickupLocationIsPopularPlace = false
    private var hasCalculator: Boolean? = null
    private var paymentBottomSheetWasShown = false
    private var paymentMethodBottomSheet: PaymentMethodBottomSheet? = null
    private var paymentMethods: List<PaymentMethod>? = null
    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedPayPalAccount: PayPalInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null
    private var selectedVehiclePreferences: List<Preference>? = null
    private var subscriberInfo: SubscriberDataAccount? = null
    private var tripNumberOfPassengers = 0
    private var tripPaymentMethod: String? = null
    private var tripPickupAddress: Address? = null
    private var vehiclePreferences: List<Preference>? = null
    private var zoneConfig: ZoneConfig? = null
    private val TAG = MainActivity::class.java.simpleName
    private var pickUpNote: String? = null
    private var priceTypeEstimateResponse: Map<PaymentMethods, PriceTypeEstimateResponse> = mapOf()

    private fun checkIfPriceTypeConditionsAreMet(agreedPriceType: AgreedPriceTypes) {

        // MAX_PRICE never asks for passengers; the other price types need a passenger count before
        // an estimate is requested.
        if (tripNumberOfPassengers == 0 && agreedPriceType != AgreedPriceTypes.MAX_PRICE) {
            showAddNumberOfPassengersDialog()
        }else {
            if(agreedPriceType != AgreedPriceTypes.MAX_PRICE) {
                // Bags take precedence over passengers, though both cases show the same
                // passengers-and-bags layout.
                if (zoneConfig?.isBagsMandatory == true) {
                    showViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
                }
                else if (zoneConfig?.isPassengersMandatory == true) {
                    showViewWithAnimation(findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags))
                }
            }

            // An empty map means no estimate was fetched yet, so a fresh request is made;
            // otherwise the existing estimates are refreshed.
            if(priceTypeEstimateResponse.isEmpty()) {
                Log.d(TAG, ">>> priceTypeEstimate priceTypeEstimateResponse.isEmpty()!")
                priceTypeEstimate(null)
            } else {
                Log.d(TAG, ">>> updatePriceTypeEstimate checkIfPriceTypeConditionsAreMet!")
                updatePriceTypeEstimate()
            }

        }

    }

    private fun showPaymentsSupportedByFixedPriceDialog() {
        showDialogWithAction(getString(R.string.msg_fixed_price_only_works_with) + getPaymentMethodSupportingFor(AgreedPriceTypes.FIXED_PRICE),
            object : ConfirmationDialogListener {
                override fun onConfirm() {
                }
            })
    }

    private fun showScheduledTripFailed() {
        val description: String = String.format(getString(R.string.notification_scheduled_trip_booked_failed))
        showDialogWithAction(
            description,
            object : ConfirmationDialogListener {
                override fun onConfirm() {
                }
            }
        )
    }

    private fun showPaymentsSupportedByMaxPriceDialog() {
        showDialogWithAction(String.format(getString(R.string.msg_max_price_only_works_with), getPaymentMethodSupportingFor(AgreedPriceTypes.MAX_PRICE)),
            object : ConfirmationDialogListener {
                override fun onConfirm() {
                }
            })
    }

    private fun getPaymentMethodSupportingFor(agreedPriceType: AgreedPriceTypes): String {
        var paymentMethodsString = ""
        var lastMethodName = ""
        var methodQuantity = 0

        // Only methods supported by both company and application count, and the same method is
        // added once for each matching agreed price type entry.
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

            // A trailing ", " is appended after every match, so the second-to-last character is a
            // comma whenever at least one method matched; this branch strips it. Example: "Cash,
            // Card, " becomes "Cash, Card".
            if (paymentMethodsString.isNotEmpty() && paymentMethodsString[paymentMethodsString.length - 2] == ',') {
                var formattedString = paymentMethodsString.substring(0, paymentMethodsString.length - 2)

                // Joins the last method with the linker word instead of a comma
                if (methodQuantity > 1) {
                    // Splitting on the last name leaves the earlier names plus ", " in parts[0].
                    // Trimming two characters and appending the linker turns "Cash, Card" into
                    // "Cash <linker> Card". If the last name also occurs inside an earlier name,
                    // parts[0] ends early and that earlier text is lost.
                    val parts = formattedString.split(lastMethodName)
                    formattedString =
                        parts[0].substring(0, parts[0].length - 2) + " ${getString(R.string.linker)} ${lastMethodName}"
                }
                Log.d(TAG, ">>> Payment methods getPaymentMethodSupportingFor -> $formattedString")
                return formattedString.lowercase(Locale.getDefault())
            }
        }
        // Reached with an empty string when the company has no payment methods or none match, so
        // the dialog messages end with nothing after the prefix.
        return paymentMethodsString
    }

    /**
     * True as soon as any method supported by both company and application offers this price type;
     * false when the company or its methods are null.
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
     * Unlike isPriceTypeAllowed, the match is restricted to the method whose name equals
     * tripPaymentMethod; a null tripPaymentMethod only matches a method with a null name.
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
     * Clears the trip back to the initial map state. tripPickupAddress is nulled first so later
     * steps see no pickup.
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
        getMapFragment().showDraggingLayout()
        getMapFragment().removeMyLocationMarker()
        getMapFragment().removeDestinationMarker()
        hideBackButton()
        hideCallButton()

        googlePickupLocationIsPopularPlace = false
    }

    private fun hideCallButton() {
        findViewById<RelativeLayout>(R.id.rlCallButton).gone()
    }

    /**
     * The pickup location is sent as JSON only when known, letting the search screen look up
     * nearby points of interest; companyId and address are always sent, possibly null.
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

    private fun handlePaymentSelection(){
        findViewById<LinearLayout>(R.id.paymentLayout).setOnClickListener {
            showPaymentMethodBottomSheet()
        }
    }

    /**
     * The label falls back to the popular place name of the removed favourite, and is set to null
     * when it had no address.
     */
    override fun onDeleteFavoriteSuccess() {
        findViewById<TextView>(R.id.tvCurrentLocation).text =
            favoriteSelected?.address?.let { getPopularPlaceName(it) }
        favoriteSelected = null
        findViewById<ImageView>(R.id.ivRemoveFromFavorite).gone()
        findViewById<ImageView>(R.id.ivAddToFavorite).visible()
    }

    /**
     * Selections are passed as JSON strings so the bottom sheet can rebuild them from its
     * arguments; null selections stay null rather than being serialised.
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
        // The TypeToken keeps the element type so the list round-trips as List<PaymentMethod>.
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
        // Marks that the sheet was opened at least once; the flag is never reset here.
        paymentBottomSheetWasShown = true
    }

    /**
     * Preferences and the pick-up note are serialised at click time, so the sheet always shows the
     * current selection.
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
     * While the back button is visible a trip is being set up, so back cancels and resets it
     * instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<CardView>(R.id.cvBackButton).visibility == View.VISIBLE) {
            triggerMethodTripNotConfirmedAndReset()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The back and side menu buttons occupy the same slot; exactly one is shown.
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
     * Price type options with no supporting payment method are hidden before the calculator is
     * displayed. They are not shown again here when later allowed.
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

    private fun showPriceEstimate() {
        // Only an explicit false collapses the first column; null, meaning not yet known, keeps it
        // visible.
        if (hasCalculator == false) {
            findViewById<TableLayout>(R.id.estimationTabLayout).setColumnCollapsed(0, true)
        } else {
            findViewById<TableLayout>(R.id.estimationTabLayout).setColumnCollapsed(0, false)
        }
    }

    /**
     * Hiding the calculator also restores the defaults, taximeter and tolls checked, so the next
     * display starts from them.
     */
    private fun hideTripCalculator() {
        findViewById<CardView>(R.id.cvTripCalculcatorType).gone()
        findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<CardView>(R.id.cvTollsSelector).gone()
        findViewById<AppCompatRadioButton>(R.id.rbTaxiMeter).isChecked = true
        findViewById<AppCompatRadioButton>(R.id.rbTolls).isChecked = true
    }

}
