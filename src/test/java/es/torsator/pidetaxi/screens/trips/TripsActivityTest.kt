package es.torsator.pidetaxi.screens.trips

import androidx.recyclerview.widget.RecyclerView
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.details.TripDetailsActivity
import es.torsator.pidetaxi.screens.trips.listing.host.TripsActivity
import es.torsator.pidetaxi.standin.BOOKED
import es.torsator.pidetaxi.standin.CANCELED
import es.torsator.pidetaxi.standin.Trip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class TripsActivityTest : JobTest() {

    /** From tracking back to the main screen, and from its drawer to the trips. */
    private fun openTrips() {
        run("click ivBack", "click cvBackButton", "click navMenuTrips")
        assertTrue(device.top is TripsActivity)
    }

    @Test
    fun anInProgressRowTracksAndCancelsAndThePushesMoveIt() {
        signIn()
        bookNow()
        openTrips()
        advanceTrip(1)
        assertTrue(screen.contains("[statusTv] ${text(R.string.trip_status_sent)}"))

        run("click statusTv", "click trackLayout")
        assertTrue(device.top is TrackingActivity)
        // The cancellation is confirmed in the dialog, and the server's queued pushes are then
        // delivered so the list reacts.
        run("back", "click cancelLayout", "click ${text(R.string.btn_yes)}", "push")
        assertTrue(screen.contains(text(R.string.msg_trip_has_been_canceled)))
        assertTrue(screen.contains(text(R.string.empty_trips_inprogress)))
        assertEquals(CANCELED, backend.trips.last().status)
    }

    @Test
    fun aHistoryRowShowsTheTripDetailsAndGoAgainBooksItOnceMore() {
        signIn()
        bookNow()
        advanceTrip(5)
        run("click continueBtn", "click skipTv", "click navMenuTrips", "click ${text(R.string.trips_history)}", "click pickupAddressTv",
            "click tripDetailsLayout")
        assertTrue(device.top is TripDetailsActivity)
        val v = backend.trips.last().vehicle!!
        // Each expected text doubles as the assertion message, so a failure names what was
        // missing.
        listOf("Plaza de la Puerta del Sol, 1", v.driverName, v.plate, "2,50").forEach { assertTrue(it, screen.contains(it)) }

        run("click btnGoAgain", "click ${text(R.string.btn_yes)}")
        assertTrue(device.top is TrackingActivity)
        // Go again books a new trip instead of reusing the old one, so the server now holds two.
        assertEquals(2, backend.trips.size)
    }

    @Test
    fun aHistoryPageThatFailedIsAskedForAgainOnTheNextScroll() {
        signIn()
        bookNow()
        val first = backend.trips.last().apply { status = CANCELED }
        // The result is eleven canceled trips, so with the default page size of 10 the history has
        // two pages: ten rows, then one.
        repeat(10) { backend.trips += Trip("t-$it", first.email, first.company, first.request).apply { status = CANCELED } }
        openTrips()
        // While the server is unreachable, the second page's request is dropped. The error
        // dialog's button1 dismisses it, and the next scroll must ask for that page again.
        run("click ${text(R.string.trips_history)}", "server setReachable false", "scroll historyTripsRv", "click button1",
            "server setReachable true", "scroll historyTripsRv")
        // Eleven rows means the retried page arrived once, with no row lost or duplicated.
        assertEquals(11, device.top!!.findViewById<RecyclerView>(R.id.historyTripsRv).adapter!!.itemCount)
    }

    @Test
    fun aScheduledTripIsMovedToAnotherTimeAndTheUpdatePushReloadsTheList() {
        signIn()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        // Calendar.MONTH counts from 0, so 1 is added here, and the date-picker step takes it away
        // again.
        val date = "${day.get(Calendar.YEAR)}-${day.get(Calendar.MONTH) + 1}-${day.get(Calendar.DAY_OF_MONTH)}"
        run("location 40.41694 -3.70349", "click btnRideNow", "click ivCalender", "type datePicker $date", "click button1",
            "type timePicker 10:30", "click button1", "click paymentLayout", "click paymentCashTv", "click btnBookScheduled", "push",
            "click button1", "click navMenuTrips", "click ${text(R.string.trips_scheduled)}", "click dateTv", "click editLayout",
            "type datePicker $date", "click button1", "type timePicker 23:59", "click button1")
        assertEquals(BOOKED, backend.trips.last().status)
        // The hour read back in the local time zone shows the edited 23:59 reached the server,
        // while the trip stayed booked.
        assertEquals(23, Calendar.getInstance().apply { timeInMillis = backend.trips.last().bookingDate }.get(Calendar.HOUR_OF_DAY))
        run("push")
        assertTrue(screen.contains(text(R.string.msg_trip_has_been_updated)))
    }
}
