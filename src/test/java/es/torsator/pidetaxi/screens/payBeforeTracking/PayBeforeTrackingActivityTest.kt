package es.torsator.pidetaxi.screens.payBeforeTracking

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.standin.CANCELED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PayBeforeTrackingActivityTest : JobTest() {

    @Test
    fun aPrepaidFixedPriceTripIsPaidFirstThenTrackedAndItsCancellationShowsTheFee() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        backend.addVerifiedCard(EMAIL, "123")
        signIn()
        // paymentMethodDataTv is the row of the verified card added above, and the fixed price is
        // chosen last before booking.
        run("location 40.41694 -3.70349", "click btnRideNow", "click cvDestination", "type etSearch Gran Vía", "click tvStreet",
            "click paymentLayout", "click paymentMethodDataTv", "click rbFixedPrice", "click btnRideNow")
        assertTrue(device.top is PayBeforeTrackingActivity)
        run("click payBtnBefore")
        assertTrue(device.top is TrackingActivity)
        assertTrue(backend.trips.last().paid)

        // The confirm button is found by its localized yes text, not by an id.
        run("click cancelTv", "click ${text(R.string.btn_yes)}")
        assertTrue(screen.contains("2.5"))   // the fee of an agreed-price trip
        run("click button1")
        assertTrue(device.top is MainActivity)
        assertEquals(CANCELED, backend.trips.last().status)
    }
}
