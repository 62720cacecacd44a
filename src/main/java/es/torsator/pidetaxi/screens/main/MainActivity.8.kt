package es.torsator.pidetaxi.screens.main

import android.app.TimePickerDialog
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.dialogs.TaxiDatePicker
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.PaymentMethods
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.ZoneConfig
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoMainContract
import es.torsator.pidetaxi.screens.location.LocationCommunicator
import es.torsator.pidetaxi.screens.main.dialog.NoteDialogListener
import es.torsator.pidetaxi.screens.main.dialog.NoteNoAddressDialog
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.AddNumberOfPassengersDialog
import es.torsator.pidetaxi.screens.main.number_of_passenger_dialog.OnAddNumberOfPassengersClickListener
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.AddNumberOfPassengersAndBagsDialog
import es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog.OnAddNumberOfPassengersAndBagsClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.ActivatePromoDialog
import es.torsator.pidetaxi.screens.main.promo_dialog.AddPromoDialog
import es.torsator.pidetaxi.screens.main.promo_dialog.OnActivatePromoClickListener
import es.torsator.pidetaxi.screens.main.promo_dialog.OnAddPromoClickListener
import es.torsator.pidetaxi.screens.paymentmethods.OnPaymentMethodSelection
import es.torsator.pidetaxi.screens.preferences.OnPreferencesSelection
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsContract
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CurrencyUtils
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.getDate
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import java.util.Calendar
import java.util.HashMap

import org.m0skit0.android.mapswrapper.CommonMap

class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View, RegisterFCMContract.View,
        UserInfoMainContract.View, CompaniesContract.View, RegisterHMSContract.View, OnPaymentMethodSelection, OnPreferencesSelection,
        NoteDialogListener, LocationCommunicator,
        OnAddPromoClickListener, OnActivatePromoClickListener, FavoriteContract.View, OnFavoriteNameEnteredListener,
        OnStreetNameEnteredListener, OnAddNumberOfPassengersClickListener, OnAddNumberOfPassengersAndBagsClickListener,
        InProgressTripsContract.View {

    private var map: CommonMap? = null
    private var isPickUpConfirmed: Boolean = false
    private var company: Company? = null
    private var tripPaymentMethod: String? = null
    private var tripPaymentLastThreeNumbers: String? = null
    private var tripPaymentCardBrand: String? = null
    private var tripUserPayPalEmail: String? = null
    private var pickUpNote: String? = null
    private var zoneConfig: ZoneConfig? = null
    private var tripNumberOfBags: Int? = null
    private var tripNumberOfPassengers = 0
    private var isDestinationMandatory: Boolean? = null
    private var tripPickupAddress: Address? = null
    private var tripDestinationAddress: Address? = null
    private var isScheduledTrip: Boolean = false
    private var scheduleTimeMilliseconds: Long? = null
    private var priceTypeEstimateResponse: Map<PaymentMethods, PriceTypeEstimateResponse>? = null
    private var subscriberInfo: SubscriberDataAccount? = null
    private var promo: Promo? = null


    private val TAG:String = "MainActivity"


    override fun onCreateTripError(businessError: BusinessError) {
        // The error message is derived only when errorCode is non-null. Otherwise showError
        // receives null.
        showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
        // The ride button is made clickable again so the user can retry after a failed trip
        // creation.
        findViewById<AppCompatButton>(R.id.btnRideNow).isClickable = true
    }

    private fun triggerMethodTripNotConfirmed() {
        AnalyticsUtils.addEventToAnalytics(FirebaseAnalytics.getInstance(this), FirebaseAnalyticsMethodValue.DIDNT_CONFIRM_TRIP_BUTTON.value, FirebaseAnalyticsEventKey.EVENT_TRIP_NOT_CONFIRMED.key)
    }

    private fun resetAllWithCurrentLocation() {
        resetAll()
        getMapFragment().getMyLocation()
        getMapFragment().onMapIdle()
    }

    /* ----------------------------------------------------------------
     * NOTE DIALOG
     *----------------------------------------------------------------*/

    override fun onNoteAdded(note: String) {
        // An empty note is rejected and leaves any earlier note unchanged.
        if (note.isNotEmpty()) {
            pickUpNote = note
        } else showMessage(R.string.msg_remarks_could_not_be_empty)
    }


    private fun navigateToTrackingScreen(tripId: String) {
        val rawParamsMap = HashMap<String, String>()

        rawParamsMap["tripId"] = tripId
        // company and tripPickupAddress are serialized even when null. Gson writes the JSON
        // literal null for them, while the other optional fields are simply left out of the map.
        rawParamsMap["company"] = Gson().toJson(company)

        tripDestinationAddress?.let {
            rawParamsMap["destinationAddress"] = Gson().toJson(it)
        }

        tripPaymentMethod?.let {
            rawParamsMap["paymentMethod"] = it
        }

        tripPaymentLastThreeNumbers?.let {
            rawParamsMap["paymentLastThreeNumbers"] = it
        }

        tripPaymentCardBrand?.let {
            rawParamsMap["cardBrand"] = it
        }

        tripUserPayPalEmail?.let {
            rawParamsMap["payPalEmail"] = it
        }

        subscriberInfo?.let { subscriberInfo ->
            subscriberInfo.subscriberName?.let {
                rawParamsMap["subscriberName"] = it
            }
        }
        rawParamsMap["comingFromScreen"] = "comingFromScreen"
        rawParamsMap["pickupAddress"] = Gson().toJson(tripPickupAddress)

        navigateToWithIntentExtras(TrackingActivity::class.java, rawParamsMap)
    }


    /*----------------------------------------------------------------
     *  DATE PICKER & TIME PICKER
     *----------------------------------------------------------------*/

    private fun showDateTimePicker() {
        val currentDateTime = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val datePicker = TaxiDatePicker()
        datePicker.setListener { _, year, monthOfYear, dayOfMonth ->
            startDate.set(year, monthOfYear, dayOfMonth)
            val timePickerDialog = TimePickerDialog(this, { _, hourOfDay, minute ->
                startDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                startDate.set(Calendar.MINUTE, minute)
                val millis = startDate.timeInMillis
                // The scheduled time must be more than 5 minutes and less than 30 days ahead
                if (millis - Calendar.getInstance().timeInMillis < 30 * 24 * 3600 * 1000L && millis - Calendar.getInstance().timeInMillis > 5 * 60 * 1000L) {
                    isScheduledTrip = true

                    // A new price-type estimate is requested only when the chosen time differs
                    // from the stored one. Re-picking the same time keeps the existing estimates.
                    if (scheduleTimeMilliseconds == null || scheduleTimeMilliseconds != millis) {
                        // When checkTariff() returns null, no estimate is requested.
                        // scheduleTimeMilliseconds is still set a few lines below, so a later pick
                        // of the same time also skips the request.
                        if (checkTariff() != null) {
                            scheduleTimeMilliseconds = millis
                            // The previous estimates are replaced with an empty map before the new
                            // call. Readers see no estimates instead of ones priced for the old
                            // time.
                            priceTypeEstimateResponse = mutableMapOf()
                            // checkTariff() is called a second time here, and the !! relies on it
                            // still returning non-null.
                            initiatePriceTypeCall(checkTariff()!!)
                        }
                    }

                    scheduleTimeMilliseconds = millis
                    showScheduledViews()
                    hideRideNowView()
                    findViewById<TextView>(R.id.tvScheduleTime).text = getDate(startDate.timeInMillis, "dd MMMM yyyy HH:mm")
                    estimate()

                } else {

                    showScheduleDateErrorDialog()


                }
            }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), true)
            timePickerDialog.show()
        }
        datePicker.show(this.supportFragmentManager, TaxiDatePicker::class.java.name)
    }

    /**
     * This uses the same 5-minute to 30-day window as showDateTimePicker. Unlike that method, it
     * never refreshes price estimates or calls estimate(), and it shows the time dialog in 12-hour
     * mode.
     */
    fun openTimePicker(date: Calendar) {
        val currentDateTime = Calendar.getInstance()
        val timePickerDialog = TimePickerDialog(this, { _, hourOfDay, minute ->
            date.set(Calendar.HOUR_OF_DAY, hourOfDay)
            date.set(Calendar.MINUTE, minute)
            val millis = date.timeInMillis
            if (millis - Calendar.getInstance().timeInMillis < 30 * 24 * 3600 * 1000L && millis - Calendar.getInstance().timeInMillis > 5 * 60 * 1000L) {
                isScheduledTrip = true
                scheduleTimeMilliseconds = millis
                showScheduledViews()
                hideRideNowView()
                findViewById<TextView>(R.id.tvScheduleTime).text = getDate(date.timeInMillis, "dd MMMM yyyy HH:mm")
            } else {
                showScheduleDateErrorDialog()
            }
        }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), false)
        timePickerDialog.show()
    }


    private fun showScheduleDateNotWithinPromoErrorDialog() {
        val message = getString(R.string.msg_schedule_within_promo)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                showDateTimePicker()
            }
        })
    }


    private fun showScheduleDateErrorDialog() {
        val message = getString(R.string.msg_schedule_within_range)
        showDialogWithAction(message, object : ConfirmationDialogListener {
            override fun onClick() {
                showDateTimePicker()
            }
        })
    }

    private fun showNoteDialog() {
        NoteNoAddressDialog(this, this).show()

    }

    private fun showAddPromoDialog() {
        // This requires a non-null company with at least one promo. Otherwise the !! or the [0]
        // index throws.
        AddPromoDialog(this, this, company!!.promos!![0]).show()

    }

    private fun showAddNumberOfPassengersDialog() {
        AddNumberOfPassengersDialog(this, this, tripNumberOfPassengers).show()

    }

    private fun showAddNumberOfBagsDialog() {
        showAddNumberOfPassengersAndBagsDialog(true, false)
    }

    private fun showAddNumberOfPassengersAndBagsDialog(shouldShowBagsField: Boolean?, shouldShowPassengersField: Boolean?) {
        // Both flags must be non-null or the !! throws. The layouts for the requested fields are
        // made visible right after the dialog is shown.
        AddNumberOfPassengersAndBagsDialog(this, this, shouldShowBagsField!!, shouldShowPassengersField!!, tripNumberOfBags, tripNumberOfPassengers).show()
        if (shouldShowBagsField) findViewById<RelativeLayout>(R.id.layoutBagsNumber).visible()
        if (shouldShowPassengersField) findViewById<RelativeLayout>(R.id.layoutPassengersNumber).visible()

    }

    private fun showActivatePromoDialog() {

        // A "percentage" discount is shown with a % sign. Any other discount type gets the
        // company's currency symbol. For example, a discountValue of 10 shows as "10%" for a
        // percentage discount.
        var message = if (promo?.discountType == "percentage") {
            String.format(getString(R.string.format_activate_promo_message), company?.name, "${promo?.discountValue}%")
        } else {
            String.format(getString(R.string.format_activate_promo_message), company?.name, "${promo?.discountValue}${CurrencyUtils.checkAndGetCurrencySymbol(company?.currency, this)}")
        }

        ActivatePromoDialog(this, this, message).show()

    }

    /*----------------------------------------------------------------
     *  DRAGGING MAP
     *----------------------------------------------------------------*/


    private fun pickupLocationNotConfirmed() {

        enableDraggingMap()

        isPickUpConfirmed = false

        // When pickup is unconfirmed, passengers reset to 1 and bags reset to unset, so a new
        // pickup starts from these defaults.
        tripNumberOfPassengers = 1
        tripNumberOfBags = null
        findViewById<TextView>(R.id.tvNumberOfPassengers).text = tripNumberOfPassengers.toString()

        findViewById<AppCompatButton>(R.id.btnRideNow).setText(R.string.btn_confirm_pickup)
        findViewById<CardView>(R.id.cvTripEstimate).gone()
        findViewById<ImageView>(R.id.ivCalender).gone()
        findViewById<CardView>(R.id.cvOptions).gone()
        findViewById<CardView>(R.id.cvDestination).gone()
        findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        findViewById<RelativeLayout>(R.id.rlDestinationLocation).gone()

        // The default UI update runs after the trip-specific views are hidden, and only then is
        // the location card shown again.
        updateUIToDefault()

        findViewById<CardView>(R.id.bLocation).visible()
    }


    private fun pickupLocationConfirmed() {
        disableDraggingMap()
        Log.d(TAG, ">>> Estimate pickupLocationConfirmed!!")
        // The estimate is requested before the marker update and before isPickUpConfirmed becomes
        // true.
        estimate()
        updateLocationMarker()
        isPickUpConfirmed = true
        findViewById<AppCompatButton>(R.id.btnRideNow).setText(R.string.ride_now)

        // A mandatory destination keeps the ride button disabled. A null or false value leaves it
        // enabled.
        if (isDestinationMandatory == true) {
            findViewById<AppCompatButton>(R.id.btnRideNow).disable()
        }

        // The passengers-and-bags layout is hidden only when a zone config exists and both bags
        // and passengers are explicitly not mandatory. A null flag keeps its current visibility.
        if (zoneConfig != null && zoneConfig!!.isBagsMandatory == false &&
                zoneConfig != null && zoneConfig!!.isPassengersMandatory == false) {
            findViewById<LinearLayout>(R.id.layoutNumberOfPassengersAndBags).gone()
        }


        findViewById<CardView>(R.id.cvOptions).visible()
        findViewById<CardView>(R.id.cvDestination).visible()
        findViewById<CardView>(R.id.bLocation).gone()
        findViewById<RelativeLayout>(R.id.rlUnPaidPaymentsButton).gone()


        getMapFragment().hideDraggingLayout()



        // The schedule row is shown again only if a scheduled time was already chosen.
        if (isScheduledTrip) {
            findViewById<RelativeLayout>(R.id.rlTimeAndDate).visible()
        }
        showBackButton()
        stopRadar()
    }


}
