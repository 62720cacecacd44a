/*
 * Keeps the three trip tabs (in progress, scheduled, history) in step with trip events sent over
 * the local broadcast manager while the screen is visible. TripReceiver turns each broadcast into
 * a trip id, an optional TrackingPushMessage and an optional booking type, and passes them to
 * findTrip. findTrip looks for the trip in the scheduled and in-progress adapters. It then moves,
 * updates or reloads lists in the TripsPagerAdapter's fragments, and finally has every fragment
 * check its list size. The pager must be built in initView before any broadcast arrives or the
 * page position is applied.
 */
package es.torsator.pidetaxi.screens.trips.listing.host

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.TrackingPushMessage
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.trips.utils.TripStatus

class TripsActivity : BaseActivity<TripsActivityContract.View, TripsActivityPresenter>(), TripsActivityContract.View {

    override var mPresenter: TripsActivityPresenter = TripsActivityPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NORMAL
    override fun getContentLayout(): Int
        = R.layout.activity_trips

    private lateinit var tripsPagerAdapter: TripsPagerAdapter

    /**
     * One instance is registered in onResume and unregistered in onPause, so trip events are only
     * handled while the activity is in the foreground.
     */
    private val tripReceiver: TripReceiver = TripReceiver()

    inner class TripReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val trackingPushMessageJson = intent?.getDataResult()?.getString("trackingPushMessage")
            val bookingType = intent?.getDataResult()?.getInt("bookingType")

            // Gson returns null for a null JSON string, so a broadcast without a
            // "trackingPushMessage" string yields a null message and takes the tripId-extra
            // fallback below.
            val trackingPushMessage : TrackingPushMessage? = Gson().fromJson(trackingPushMessageJson, TrackingPushMessage::class.java)

            when (intent?.action) {
                "es.torsator.pidetaxi.tripPushMessage", "es.torsator.pidetaxi.tripBookingSucceed" -> {
                    if (trackingPushMessage != null) {
                        // When a message is present, its own tripId is used and any "tripId" extra
                        // is ignored.
                        findTrip(trackingPushMessage, trackingPushMessage.tripId, bookingType, intent.action)
                    } else {
                        if (bookingType != null) {
                            // This fallback runs only when a booking type came with the broadcast;
                            // without both a message and a booking type, the broadcast is dropped.
                            val tripID = intent.getStringExtra("tripId")
                            findTrip(null,tripID, bookingType, intent.action)
                        }
                    }
                }
                "es.torsator.pidetaxi.tripCanceled" -> {
                    showMessage(R.string.msg_trip_has_been_canceled)
                    val tripID = intent.getStringExtra("tripId")
                    // A cancel has no push message or booking type, so a trip in neither list
                    // causes no reload.
                    findTrip(null,tripID, null, intent.action)
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must come first, because it creates tripsPagerAdapter and attaches it to the
        // pager before currentItem is set.
        initView()

        intent.extras?.let {
            // A missing key gives 0 from getInt, which selects IN_PROGRESS_FRAGMENT.
            position = it.getInt(KEY_PAGER_POSITION)
        }

        findViewById<ViewPager>(R.id.tripsViewPager).currentItem = position

    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(
                tripReceiver, IntentFilter().apply {
            addAction("es.torsator.pidetaxi.tripPushMessage")
            addAction("es.torsator.pidetaxi.tripBookingSucceed")
            addAction("es.torsator.pidetaxi.tripCanceled")
        }
        )
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tripReceiver)
    }

    var position = 0

    private fun initView() {

        setToolbarTitle(R.string.trips)

        tripsPagerAdapter =
                TripsPagerAdapter(
                        supportFragmentManager,
                        this
                )

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tripsViewPager))

        // There are three pages, so a limit of 2 keeps the other two fragments alive from any tab,
        // and their adapters stay reachable from findTrip.
        findViewById<ViewPager>(R.id.tripsViewPager).offscreenPageLimit = 2

        findViewById<ViewPager>(R.id.tripsViewPager).adapter = tripsPagerAdapter

    }

    /**
     * A trip found in both lists is handled by both branches. A trip found in neither list only
     * triggers a reload. The size checks run last so that each fragment sees its list after the
     * moves.
     */
    private fun findTrip(trackingPushMessage : TrackingPushMessage?, tripId: String?, bookingType: Int?, action: String?) {

        val scheduledTripsList = tripsPagerAdapter.scheduledTripsFragment.scheduledTripsAdapter?.trips
        val inProgressTripsList = tripsPagerAdapter.inProgressTripsFragment.inProgressTripsAdapter?.trips

        // If a fragment's adapter is still null, the lookup yields null, and the trip counts as
        // not found in that list.
        val scheduledTrip = scheduledTripsList?.find { trip -> trip.id == tripId }
        val inProgessTrip = inProgressTripsList?.find { trip -> trip.id == tripId }

        if (scheduledTrip != null) {
            actionWhenTripIsInScheduledList(trackingPushMessage, action,  scheduledTrip)
        }

        if (inProgessTrip != null) {
            actionWhenTripIsInProgessList(trackingPushMessage, action, inProgessTrip)
        }

        if (inProgessTrip == null && scheduledTrip == null) {
            actionWhenTripDoesntExist(trackingPushMessage, bookingType)
        }

        tripsPagerAdapter.inProgressTripsFragment.checkTripsListSize()
        tripsPagerAdapter.scheduledTripsFragment.checkTripsListSize()
        tripsPagerAdapter.historyTripsFragment.checkTripsListSize()

    }

    /**
     * Resetting pageNumber to 0 before getTrips reloads the chosen list from its first page.
     * Statuses or booking types that match no branch reload nothing.
     */
    private fun actionWhenTripDoesntExist(trackingPushMessage: TrackingPushMessage?, bookingType: Int?) {

        if (trackingPushMessage?.trackingInfo != null) {
            // The status string is parsed here with toInt, while the other handlers use
            // toIntOrNull.
            when (trackingPushMessage.trackingInfo?.status?.toInt()) {
                TripStatus.BOOKED.status -> {
                    tripsPagerAdapter.scheduledTripsFragment.pageNumber = 0
                    tripsPagerAdapter.scheduledTripsFragment.getTrips()
                }
                TripStatus.CANCELED.status, TripStatus.FINALIZED.status, TripStatus.DISPATCHER_CANCELED.status, TripStatus.INTEGRATIONERROR.status -> {
                    tripsPagerAdapter.historyTripsFragment.pageNumber = 0
                    tripsPagerAdapter.historyTripsFragment.getTrips()
                }
                TripStatus.PENDING.status, TripStatus.SEARCHING_FOR_TAXI.status, TripStatus.TAXI_ON_WAY.status, TripStatus.TAXI_SENT.status,
                TripStatus.TAXI_ARRIVED.status, TripStatus.CLIENT_DID_NOT_SHOW_UP.status, TripStatus.ON_BOARD.status -> {
                    tripsPagerAdapter.inProgressTripsFragment.pageNumber = 0
                    tripsPagerAdapter.inProgressTripsFragment.getTrips()
                }
            }
        } else {
            // booking type 0 reloads the in-progress list, 1 the scheduled list
            when (bookingType) {
                0 -> {
                    tripsPagerAdapter.inProgressTripsFragment.pageNumber = 0
                    tripsPagerAdapter.inProgressTripsFragment.getTrips()
                }
                1 -> {
                    tripsPagerAdapter.scheduledTripsFragment.pageNumber = 0
                    tripsPagerAdapter.scheduledTripsFragment.getTrips()
                }
            }
        }

    }

    /**
     * A scheduled trip moves to the in-progress list unless the event is a cancel or the status
     * equals BOOKED. The second test is also true when there is no message or status, so the trip
     * then moves with a null status.
     */
    private fun actionWhenTripIsInScheduledList(trackingPushMessage: TrackingPushMessage?, action: String?, trip : Trip) {

        if (action != "es.torsator.pidetaxi.tripCanceled" && trackingPushMessage?.trackingInfo?.status?.toInt() != TripStatus.BOOKED.status) {
            val status = trackingPushMessage?.trackingInfo?.status?.toIntOrNull()
            trip.status = status
            tripsPagerAdapter.inProgressTripsFragment.inProgressTripsAdapter?.addTripAtFirst(trip)
            tripsPagerAdapter.scheduledTripsFragment.scheduledTripsAdapter?.deleteTrip(trip.id!!)
        }

        // The parsed status is replaced at once with CANCELED, so a cancelled trip always enters
        // history marked CANCELED.
        if (action == "es.torsator.pidetaxi.tripCanceled") {
            val status = trackingPushMessage?.trackingInfo?.status?.toIntOrNull()
            trip.status = status
            trip.status = TripStatus.CANCELED.status
            tripsPagerAdapter.historyTripsFragment.historyTripsAdapter?.addTripAtFirst(trip)
            tripsPagerAdapter.scheduledTripsFragment.scheduledTripsAdapter?.deleteTrip(trip.id!!)
        }

    }

    /**
     * Terminal statuses (finalized, cancelled, dispatcher-cancelled, integration error) move the
     * trip to history. A cancel action also moves it, carrying the message status, which is null
     * when no message came. Any other status only refreshes the row in place.
     */
    private fun actionWhenTripIsInProgessList(trackingPushMessage: TrackingPushMessage?, action: String?, trip: Trip) {

        when (val status = trackingPushMessage?.trackingInfo?.status?.toIntOrNull()) {
            TripStatus.FINALIZED.status, TripStatus.CANCELED.status,
            TripStatus.DISPATCHER_CANCELED.status, TripStatus.INTEGRATIONERROR.status -> {
                trip.status = status
                tripsPagerAdapter.historyTripsFragment.historyTripsAdapter?.addTripAtFirst(trip)
                tripsPagerAdapter.inProgressTripsFragment.inProgressTripsAdapter?.deleteTrip(trip.id!!)
            }
            else -> {
                if (action == "es.torsator.pidetaxi.tripCanceled") {
                    trip.status = status
                    tripsPagerAdapter.historyTripsFragment.historyTripsAdapter?.addTripAtFirst(trip)
                    tripsPagerAdapter.inProgressTripsFragment.inProgressTripsAdapter?.deleteTrip(trip.id!!)
                } else {
                    // Updating only on change avoids redrawing the row for repeated pushes with
                    // the same status.
                    if (status != trip.status) {
                        trip.status = status
                        tripsPagerAdapter.inProgressTripsFragment.inProgressTripsAdapter?.updateTrip(trip)
                    }
                }
            }
        }

    }

    /**
     * When the activity is brought back with a new intent, the tab switches only if the intent
     * carries KEY_PAGER_POSITION. Otherwise the current tab is kept.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            if (it.hasExtra(KEY_PAGER_POSITION)) {
                position = it.getIntExtra(KEY_PAGER_POSITION, 0)
                findViewById<ViewPager>(R.id.tripsViewPager).currentItem = position
            }
        }
    }

    companion object {

        /**
         * Read by both onCreate and onNewIntent to choose the starting tab.
         */
        const val KEY_PAGER_POSITION = "fragmentPosition"

        /**
         * Pager page indices. position defaults to 0, the in-progress page.
         */
        const val IN_PROGRESS_FRAGMENT = 0
        const val SCHEDULE_FRAGMENT = 1
        const val HISTORY_FRAGMENT = 2

    }

}
