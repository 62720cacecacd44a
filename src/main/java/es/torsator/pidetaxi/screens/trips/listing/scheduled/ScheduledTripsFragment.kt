/*
 * Shows a paged list of the user's scheduled trips and lets them reschedule a trip through a date
 * picker and then a time picker, or cancel it, with an extra cancellation-policy step for
 * agreed-price trips. init resets the paging counters, builds a fresh adapter and asks the
 * presenter for page one. The scroll listener asks for more pages while pageNumber is below
 * totalPages, and the presenter callbacks update those counters. tripId is shared state: an
 * adapter action sets it, and the dialog callbacks read it later. Trip-update broadcasts are heard
 * only between onResume and onPause.
 */
package es.torsator.pidetaxi.screens.trips.listing.scheduled

import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.base.RecyclerViewScrollListener
import es.torsator.pidetaxi.customcomponents.dialogs.TaxiDatePicker
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.CancelationPolicyResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.enums.FirebaseAnalyticsEventKey
import es.torsator.pidetaxi.enums.FirebaseAnalyticsMethodValue
import es.torsator.pidetaxi.modules.canceltrip.CancelTripContract
import es.torsator.pidetaxi.modules.canceltrip.CancelTripPresenter
import es.torsator.pidetaxi.screens.main.utils.TripRequestType
import es.torsator.pidetaxi.screens.trips.utils.TripStatus
import es.torsator.pidetaxi.utils.AnalyticsUtils
import es.torsator.pidetaxi.utils.CancelUtils
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import java.util.Calendar

class ScheduledTripsFragment: BaseFragment<ScheduledTripsContract.View, ScheduledTripsPresenter>(), ScheduledTripsContract.View, CancelTripContract.View {

    companion object {
        /**
         * Kept in the companion so getInstance hands back the same fragment on every call,
         * creating it at most once under a lock on the companion object.
         */
        private var instance: ScheduledTripsFragment? = null

        fun getInstance(): ScheduledTripsFragment {
            return instance ?: synchronized(this) {
                instance ?: ScheduledTripsFragment().also { instance = it }
            }

        }
    }
    var scheduledTripsAdapter: ScheduledTripsAdapter? = null
    /**
     * Id of the trip last acted on in the list; a later action overwrites it, so callbacks that
     * read it when they fire use the latest one.
     */
    private var tripId: String? = null
    override var mPresenter= ScheduledTripsPresenter()

    private lateinit var cancelTripPresenter: CancelTripPresenter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Ceiling of totalCount / pageSize from the last response; stays 0 until the first page
     * arrives, which keeps isLastPage true until then.
     */
    private var totalPages: Int = 0
    /**
     * Last page requested; getTrips increments it before asking, and a failed request rolls it
     * back.
     */
    var pageNumber: Int = 0
    /**
     * While true, the scroll listener does not request another page, so only one page request is
     * pending at a time.
     */
    private var isLoadingMoreTrips: Boolean = false

    override fun getLayout(): Int{
        return R.layout.fragment_scheduled_trips
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated, so the lateinit presenter is set before any list
        // action can use it.
        cancelTripPresenter = CancelTripPresenter()
        cancelTripPresenter.attachView(this)
    }

    private val scheduledTripReceiver = ScheduledTripReceiver()

    inner class ScheduledTripReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A successful update reloads the list from page one and then shows an informational
            // dialog whose button does nothing more.
            if (intent?.action == "es.torsator.pidetaxi.tripUpdated") {
                init()
                DialogUtils.showDialogWithAction(activity!!, getString(R.string.msg_trip_has_been_updated), object : ConfirmationDialogListener {
                    override fun onClick() {

                    }
                })
            } else if(intent?.action == "es.torsator.pidetaxi.tripUpdatingFailed") {
                (activity as BaseActivity<*, *>).showMessage(R.string.error_updating_trip_failed)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means broadcasts sent while the fragment
        // is paused never reach it.
        LocalBroadcastManager.getInstance(activity!!.baseContext).registerReceiver(scheduledTripReceiver, IntentFilter().apply {
            addAction("es.torsator.pidetaxi.tripUpdated")
            addAction("es.torsator.pidetaxi.tripUpdatingFailed")
        })
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!.baseContext).unregisterReceiver(scheduledTripReceiver)
    }

    /**
     * Finds the trip with the given id and marks it as canceled
     */
    fun findTrip(tripId: String): Trip? {
        // Scans the adapter's trips in order and takes the first with a matching id; the status is
        // changed on that same object, and null comes back, with nothing changed, if there is no
        // adapter or no match.
        val it = scheduledTripsAdapter?.trips?.iterator()

        val trip = it?.asSequence()?.find { it.id == tripId }

        trip?.status = TripStatus.CANCELED.status
        return trip
    }

    private val onActionListener = object : OnActionListener<Trip> {

        override fun onAction(data: Trip, actionType: String) {
            // Stored before branching because the picker and dialog callbacks run later and read
            // tripId; any other action string still overwrites it.
            tripId = data.id
            if (actionType == "actionEdit") {
                showDateTimePicker()
            } else if (actionType == "actionCancel") {
                // Only isAgreedPrice == true takes the fee-policy flow; false or null goes
                // straight to the plain confirmation.
                if (data.isAgreedPrice == true)
                    getCancelationPolicy()
                else
                    cancelTrip()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Counters are reset before getTrips, which increments pageNumber, so the first request is
        // always for page 1.
        pageNumber = 0
        totalPages = 0
        isLoadingMoreTrips = false
        initAdapter()
        getTrips()
    }



    /**
     * Initializes adapter for scheduled trips listing
     */
    private fun initAdapter() {
        // Each call starts from an empty list, so a reload never keeps trips from the previous
        // listing.
        scheduledTripsAdapter = ScheduledTripsAdapter(ArrayList(0), onActionListener)
        linearLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.scheduledTripsRv).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.scheduledTripsRv).adapter = scheduledTripsAdapter

        view!!.findViewById<RecyclerView>(R.id.scheduledTripsRv).addOnScrollListener(object: RecyclerViewScrollListener(linearLayoutManager) {
            override fun loadMoreItems() {
                getTrips()
            }

            override fun getTotalPageCount(): Int {
                return totalPages
            }

            override fun isLastPage(): Boolean {
                // For example, with totalPages 3, loading stops once pageNumber reaches 3.
                return pageNumber >= totalPages
            }

            override fun isLoading(): Boolean {
                return isLoadingMoreTrips
            }
        })


    }



    /**
     * Calls API to get the next page of scheduled trips
     */
    fun getTrips() {
        // Incremented before the request so the presenter gets the page wanted next.
        pageNumber++
        isLoadingMoreTrips = true
        mPresenter.getScheduledTrips(pageNumber)
    }

    /**
     * Populates scheduled trips list
     */
    override fun showScheduledTrips(trips: ListBaseResponse<List<Trip>>) {
        isLoadingMoreTrips = false
        // The server's page number replaces the local counter. Example: totalCount 45 and pageSize
        // 20 give 45 / 20 = 2, remainder 5, so totalPages becomes 3; a pageSize of 0 throws
        // ArithmeticException.
        pageNumber = trips.pageNumber
        totalPages = trips.totalCount / trips.pageSize
        if (trips.totalCount % trips.pageSize > 0)
            totalPages++

        if (pageNumber > 1)
            // Later pages are appended; page 1 or lower replaces the whole list below.
            scheduledTripsAdapter?.addTrips(trips.result)
        else{
            scheduledTripsAdapter?.clearTrips()
            scheduledTripsAdapter?.addTrips(trips.result)
        }

        // Run after every page so the empty-state view matches the adapter's contents.
        checkTripsListSize()
    }

    override fun onGettingScheduledTripsFailed() {
        // The failed page is asked for again on the next scroll.
        isLoadingMoreTrips = false
        // Rolling back makes the next loadMoreItems ask for the same page number again.
        pageNumber--
    }

    fun checkTripsListSize() {
        // With no adapter nothing is shown or hidden.
        scheduledTripsAdapter?.trips?.let { trips ->
            if (trips.size > 0)
                view!!.findViewById<View>(R.id.layoutEmptyState).visibility = View.GONE
            else
                showEmptyStateView()
        }
    }
    override fun showEmptyStateView() {
        view!!.findViewById<View>(R.id.layoutEmptyState).visibility = View.VISIBLE
        view!!.findViewById<PideTaxiTextView>(R.id.tvEmptyLabel).setText(R.string.empty_trips_scheduled)
    }

    /**
     * Shows date-picker dialog
     */
    private fun showDateTimePicker() {
        // Starts at the current moment; the date picker replaces only the year, month and day, the
        // time picker later sets the hour and minute, and seconds and milliseconds stay those of
        // now.
        val calendar = Calendar.getInstance()
        val datePicker = TaxiDatePicker()
        datePicker.setListener { _, year, month, day ->
            calendar.set(year, month, day)

            openTimePicker(calendar)
        }

        datePicker.show(fragmentManager!!, TaxiDatePicker::class.java.name)
    }

    /**
     * Opens time-picker dialog and sets returned time to the given calendar instance
     * Time picker uses 24-hour format
     */
    fun openTimePicker(date: Calendar) {

        // Used only to preselect the current hour and minute in the picker.
        val alarmCalendar = Calendar.getInstance()

        val timePicker = TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { _, hrs, min ->
            date.set(Calendar.HOUR_OF_DAY, hrs)
            date.set(Calendar.MINUTE, min)

            // The accepted window is measured when the time is confirmed: strictly more than
            // 300,000 ms and strictly less than 2,592,000,000 ms after now. A time 3 minutes
            // ahead, about 180,000 ms, gets the error dialog.
            val mills: Long = date.timeInMillis

            //accept only times between 5 minutes and 30 days from now
            if ((mills - Calendar.getInstance().timeInMillis  < 1L * 30L * 24L * 60L * 60L * 1000L) && (mills - Calendar.getInstance().timeInMillis  > 5L * 60L * 1000L))
                editTrip(mills)
            else
                showScheduleDateErrorDialog()
        }, alarmCalendar.get(Calendar.HOUR_OF_DAY), alarmCalendar.get(Calendar.MINUTE),
                true)

        timePicker.show()
    }

    private fun showScheduleDateErrorDialog() {
        // The dialog's button restarts the whole date-then-time selection.
        DialogUtils.showDialogWithAction(activity!!, getString(R.string.msg_schedule_within_range), object : ConfirmationDialogListener {
            override fun onClick() {
                showDateTimePicker()
            }
        })
    }

    private fun getCancelationPolicy() {
        // First dialog for agreed-price trips; confirming asks the presenter for the policy, whose
        // result arrives in onGettingCancelationPolicySuccess.
        CancelUtils.showCancelationPolicyDialogWithListener(activity!!, object : ConfirmationDialogListener {
            override fun onClick() {
                tripId?.let { cancelTripPresenter.getCancelationPolicy(it) }
            }
        })
    }

    private fun cancelTrip() {
        DialogUtils.showConfirmationDialog(context!!, R.string.msg_are_you_sure_to_cancel_trip, R.string.btn_no, R.string.btn_yes, object : ConfirmationDialogListener {
            override fun onClick() {
                // The analytics event is logged only while an activity is attached; the cancel
                // request below is sent either way.
                if (activity != null) {
                    val analytics = FirebaseAnalytics.getInstance(activity!!)
                    AnalyticsUtils.addEventToAnalytics(analytics, FirebaseAnalyticsMethodValue.CANCEL_BOOKED_TRIP_BUTTON_CLICKED.value, FirebaseAnalyticsEventKey.EVENT_TRIP_CANCEL.key)
                }

                tripId?.let { cancelTripPresenter.cancelTrip(it) }
            }
        })
    }

    /**
     * Sends edited trip data to API
     */
    private fun editTrip(scheduleTimeMilliseconds: Long) {
        // The request carries only the booking type and the new date; the outcome comes back
        // through onEditTripSuccess or onEditTripFailed.
        val request = CreateTripRequest()
        request.bookingType = TripRequestType.SCHEDULED.value
        request.bookingDate = scheduleTimeMilliseconds

        tripId?.let { mPresenter.editTrip(it, request) }
    }

    override fun onGettingCancelationPolicySuccess(cancelationPolicy: CancelationPolicyResponse) {
        // The id is captured now, so the fee dialog cancels the trip the policy was fetched for; a
        // null currentFee throws.
        tripId?.let { id ->
            CancelUtils.showCancelationPolicyDialogWithFee(cancelationPolicy.currentFee!!, activity!!, object : ConfirmationDialogListener {
                override fun onClick() {
                    cancelTripPresenter.cancelTrip(id)
                }
            })

        }
    }

    /**
     * Nothing refreshes the list here; in this fragment a reload happens only in onViewCreated or
     * on the tripUpdated broadcast.
     */
    override fun onCancelTripSuccess() {

    }

    override fun onEditTripSuccess() {

    }

    override fun onEditTripFailed(errorMessage: Int) {
        // The numeric error code is turned into a displayable message by BusinessError.
        showMessage(BusinessError.getErrorMessage(errorMessage))
    }
}
