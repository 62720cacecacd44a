/*
 * Follows a booked trip on the tracking screen as it advances. The assigned taxi's driver, plate,
 * number, company and payment appear, the status and ETA update, and the final step opens the
 * arrival screen. Cancelling asks for confirmation and returns to main once the cancel push is
 * delivered. A failed-booking push, delivered directly, shows an error dialog and returns to main.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.arrival.ArrivalActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.standin.CANCELED
import es.torsator.pidetaxi.standin.PushHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackingActivityTest : JobTest() {

    @Test
    fun eachStatusPushUpdatesTrackingLiveAndTheEndOfTheTripOpensTheArrival() {
        signIn()
        bookNow()
        assertTrue(device.top is TrackingActivity)
        assertTrue(screen.contains("[tvWaitingMsg]"))

        advanceTrip(1)   // a taxi is assigned
        val v = backend.trips.last().vehicle!!
        listOf(text(R.string.trip_status_sent), v.driverName, v.plate, v.taxiNumber, "Radio Taxi Madrid", text(R.string.cash))
            .forEach { assertTrue(it, screen.contains(it)) }

        advanceTrip(1)
        assertTrue(screen.contains("[tvStatus] ${text(R.string.format_tracking_status_taxi_on_way)}"))
        assertTrue(screen.contains("[etaTv]"))

        advanceTrip(3)   // arrived, on board, finalized
        assertTrue(device.top is ArrivalActivity)
    }

    @Test
    fun cancellingFromTrackingAsksFirstAndTheCancelledPushLeavesTheTripInHistory() {
        signIn()
        bookNow()
        run("click cancelTv")
        assertTrue(device.top is TrackingActivity)   // the user is asked first
        // The "push" step hands the server's queued pushes to the app, so the cancelled status
        // reaches the tracking screen.
        run("click ${text(R.string.btn_yes)}", "push")
        assertTrue(device.top is MainActivity)
        assertEquals(CANCELED, backend.trips.last().status)
    }

    @Test
    fun aBookingFailurePushShowsItsDialogAndClosesTracking() {
        signIn()
        bookNow()
        PushHost.deliver(mapOf("topic" to "tripBooked", "success" to "false", "tripId" to backend.trips.last().id))
        // PushHost.deliver runs outside any step, so the empty "screen" step settles the app so
        // that the delivered push is handled before the screen is read.
        run("screen")
        assertTrue(screen.contains(text(R.string.error_booking_failed)))
        run("click button1")
        assertTrue(device.top is MainActivity)
    }
}
