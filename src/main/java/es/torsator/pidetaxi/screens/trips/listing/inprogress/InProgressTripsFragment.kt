/*
 * Shows the user's in-progress trips in a paged list and lets them track or cancel each one.
 * onViewCreated resets the paging state and requests the first page. The scroll listener asks for
 * later pages through getTrips, and the presenter replies with showInProgressTrips or
 * onGettingInProgressTripsFailed, which update pageNumber, totalPages and isLoadingMoreTrips. A
 * row action stores tripId, which the cancel dialogs and the separate CancelTripPresenter read
 * later. A local broadcast receiver, registered only between onResume and onPause, reports failed
 * cancellations.
 */
package es.torsator.pidetaxi.screens.trips.listing.inprogress

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.base.RecyclerViewScrollListener
import es.torsator.pidetaxi.entities.CancelationPolicyResponse
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.enums.AgreedPriceTypes
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.modules.canceltrip.CancelTripContract
import es.torsator.pidetaxi.modules.canceltrip.CancelTripPresenter
import es.torsator.pidetaxi.screens.payBeforeTracking.PayBeforeTrackingActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.utils.TripStatus
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CancelUtils
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.fragment_in_progress_trips.*

class InProgressTripsFragment : BaseFragment<InProgressTripsContract.View, InProgressTripsPresenter>(), InProgressTripsContract.View, CancelTripContract.View {

    // Second presenter, created and attached in onCreate, that fetches cancellation policies and
    // sends cancel requests; its results come back through the CancelTripContract.View callbacks
    // below.
    private lateinit var cancelTripPresenter: CancelTripPresenter
    var inProgressTripsAdapter: InProgressTripsAdapter? = null
    // Last page requested or received; it starts at 0 so the first getTrips asks for page 1.
    var pageNumber = 0
    private var totalPages = 0
    // True from a page request until its success or failure callback; the scroll listener reads it
    // so requests don't overlap.
    private var isLoadingMoreTrips = false
    private lateinit var linearLayoutManager: LinearLayoutManager

    // Id of the trip whose row action was tapped last; the cancel dialogs read it when confirmed,
    // so a later tap on another row changes which trip they act on.
    private var tripId: String? = null

    // Adapter callback: "actionTrack" opens tracking, and "actionCancel" takes the fee path for
    // agreed-price trips and the plain confirmation otherwise; any other action type only records
    // tripId.
    private val onActionListener = object : OnActionListener<Trip> {
        override fun onAction(data: Trip, actionType: String) {
            tripId = data.id
            if (actionType == "actionTrack") {
                startTracking(data)
            } else if (actionType == "actionCancel") {
                // isAgreedPrice is nullable, so a null value takes the plain cancel path.
                if (data.isAgreedPrice != null && data.isAgreedPrice == true)
                    getCancellationPolicy()
                else
                    cancelTrip()
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_in_progress_trips
    }

    override var mPresenter = InProgressTripsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cancelTripPresenter = CancelTripPresenter()
        cancelTripPresenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset here because getInstance keeps one fragment, which can build its view again while
        // still holding old paging values.
        pageNumber = 0
        totalPages = 0
        isLoadingMoreTrips = false
        initAdapter()
        getTrips()
    }

    override fun onResume() {
        super.onResume()

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed; the activity must be attached or the !! throws.
        LocalBroadcastManager.getInstance(activity?.baseContext!!)
            .registerReceiver(cancelTripReceiver, IntentFilter().apply {
                addAction("es.torsator.pidetaxi.tripCancelingFailed")
            })
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(activity?.baseContext!!)
            .unregisterReceiver(cancelTripReceiver)
    }

    override fun showEmptyStateView() {
        layoutEmptyState.visibility = View.VISIBLE
        tvEmptyLabel.setText(R.string.empty_trips_inprogress)
    }

    private fun initAdapter() {
        val trips = arrayListOf<Trip>()
        inProgressTripsAdapter = InProgressTripsAdapter(trips, onActionListener)

        linearLayoutManager = LinearLayoutManager(activity)
        inProgressTripsRv.layoutManager = linearLayoutManager
        inProgressTripsRv.adapter = inProgressTripsAdapter

        // While the first request is in flight, pageNumber is 1 and totalPages 0, so isLastPage
        // stays true until the first response sets totalPages.
        inProgressTripsRv.addOnScrollListener(object : RecyclerViewScrollListener(linearLayoutManager) {
            override fun getTotalPageCount(): Int {
                return totalPages
            }

            override fun isLastPage(): Boolean {
                return pageNumber >= totalPages
            }

            override fun isLoading(): Boolean {
                return isLoadingMoreTrips
            }

            override fun loadMoreItems() {
                getTrips()
            }
        })

    }

    // Increments before the request so pageNumber names the page in flight;
    // onGettingInProgressTripsFailed undoes the increment.
    fun getTrips() {
        pageNumber++
        isLoadingMoreTrips = true
        mPresenter.getInProgressTrips(pageNumber)
    }

    override fun showInProgressTrips(trips: ListBaseResponse<List<Trip>>) {
        isLoadingMoreTrips = false
        // Takes the page number from the server response rather than the local count.
        pageNumber = trips.pageNumber
        // Round up so a partial last page still counts as a page
        totalPages = trips.totalCount / trips.pageSize
        // For example, totalCount 23 and pageSize 10 give 2 from the division and a remainder of
        // 3, so totalPages becomes 3.
        if (trips.totalCount % trips.pageSize > 0)
            totalPages++

        if (pageNumber > 1)
            inProgressTripsAdapter?.addTrips(trips.result)
        else {
            inProgressTripsAdapter?.clearTrips()
            inProgressTripsAdapter?.addTrips(trips.result)
        }

        checkTripsListSize()
    }

    override fun onGettingInProgressTripsFailed() {
        // The failed page is asked for again on the next scroll.
        isLoadingMoreTrips = false
        pageNumber--
    }

    // Shows the empty state when the adapter holds no trips and hides it otherwise; does nothing
    // while the adapter is null.
    fun checkTripsListSize(){
        inProgressTripsAdapter?.trips?.let {
            if (it.size > 0)
                layoutEmptyState.visibility = View.GONE
            else
                showEmptyStateView()
        }
    }

    // One shared fragment, created lazily; the second null check inside synchronized makes
    // concurrent first calls return the same instance.
    companion object {
        private var instance: InProgressTripsFragment? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: InProgressTripsFragment().also { instance = it }
            }
    }

    // Builds string extras for the next screen, adding optional fields only when non-null; objects
    // are passed as Gson JSON strings.
    private fun startTracking(trip: Trip){
        val paymentCreditCardInfo = trip.paymentId?.let { PaymentUtils.getCreditCardInfo(it) }
        val intentExtras = HashMap<String, String>()

        // tripId was set from trip.id by onActionListener just before this call.
        tripId?.let { intentExtras["tripId"] = it }
        intentExtras["company"] = Gson().toJson(trip.company)
        intentExtras["pickupAddress"] = Gson().toJson(trip.pickupAddress)
        trip.destinationAddress?.let {
            intentExtras["destinationAddress"] = Gson().toJson(it)
        }
        trip.paymentMethod?.let { intentExtras["paymentMethod"] = it }
        paymentCreditCardInfo?.data?.cardNumberLastThreeDigits?.let {
                intentExtras["paymentLastThreeNumbers"] = it
        }
        paymentCreditCardInfo?.data?.cardBrand?.let {
            intentExtras["cardBrand"] = it
        }
        trip.tripType?.let { intentExtras["tripType"] = it }
        trip.paymentId?.let { intentExtras["paymentId"] = it }
        intentExtras["tripStatus"] = trip.status.toString()
        intentExtras["comingFromScreen"] = "comingFromScreen"

        // Only fixed-price prePayment trips whose paid flag is exactly false go to
        // PayBeforeTrackingActivity first; a null paid value, like every other case, goes straight
        // to tracking.
        if (trip.agreedPriceType == AgreedPriceTypes.FIXED_PRICE.toString && trip.paid == false && trip.paymentTime.equals("prePayment")) {
            (activity as BaseActivity<*, *>).navigateToWithIntentExtras(PayBeforeTrackingActivity::class.java, intentExtras)
        } else {
            (activity as BaseActivity<*, *>).navigateToWithIntentExtras(TrackingActivity::class.java, intentExtras)
        }
    }

    // Agreed-price path: the first confirmation only fetches the policy, and the fee dialog that
    // actually cancels follows in onGettingCancelationPolicySuccess.
    private fun getCancellationPolicy(){
        CancelUtils.showCancelationPolicyDialogWithListener(activity!!, object :
            ConfirmationDialogListener {
            override fun onClick() {
                tripId?.let { cancelTripPresenter.getCancelationPolicy(it) }
            }
        })
    }

    // Logs an analytics event, then cancels tripId once the dialog is confirmed; nothing happens
    // while the fragment is detached.
    private fun cancelTrip(){
        activity?.let {
            AnalyticsUtils.addEventToAnalytics(
                FirebaseAnalytics.getInstance(it),
                FirebaseAnalyticsMethodValue.CANCEL_BOOKED_TRIP_BUTTON_CLICKED.value,
                FirebaseAnalyticsEventKey.EVENT_TRIP_CANCEL.key
            )

            CancelUtils.showCancelationPolicyDialogWithListener(
                activity!!, object :
                    ConfirmationDialogListener {
                    override fun onClick() {
                        tripId?.let { cancelTripPresenter.cancelTrip(it) }
                    }
                }
            )
        }
    }

    // Copies tripId into a local when the policy arrives, so a later row tap before confirming
    // doesn't change which trip this dialog cancels.
    override fun onGettingCancelationPolicySuccess(cancelationPolicy: CancelationPolicyResponse) {
        val currentTripId = tripId

        if (currentTripId != null) {
            CancelUtils.showCancelationPolicyDialogWithFee(cancelationPolicy.currentFee!!, activity!!, object :
                ConfirmationDialogListener {
                override fun onClick() {
                    cancelTripPresenter.cancelTrip(currentTripId)
                }
            })
        }
    }

    override fun onCancelTripSuccess() {}

    // Sets CANCELED on the adapter's own Trip object and returns it, or null when no trip has that
    // id; nothing here redraws the row.
    fun findTrip(tripId: String): Trip? {
        val trip = inProgressTripsAdapter?.trips?.find { it.id == tripId }
        trip?.status = TripStatus.CANCELED.status
        return trip
    }

    // Reacts only to the cancel-failed action, hiding the loading indicator and showing a message.
    inner class CancelTripReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "es.torsator.pidetaxi.tripCancelingFailed") {
                hideLoading()
                showMessage(R.string.msg_trip_could_not_be_canceled)
            }
        }
    }

    // Kept as one instance so onPause unregisters the same receiver that onResume registered.
    private val cancelTripReceiver = CancelTripReceiver()
}
