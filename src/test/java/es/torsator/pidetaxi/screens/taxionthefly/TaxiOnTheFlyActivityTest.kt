/*
 * Checks the taxi-on-the-fly screen against the corporate accounts the user has activated. When a
 * fitting account is active, a taxi named by its number is booked on that account and tracked.
 * When only another area's account is active, the screen reports there is nothing here and closes.
 * The shared helper signs in, sets the position and checks the menu entry's visibility before
 * opening the screen.
 */
package es.torsator.pidetaxi.screens.taxionthefly

import com.google.android.material.navigation.NavigationView
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaxiOnTheFlyActivityTest : JobTest() {

    private fun openTaxiOnTheFlyInBarcelona() {
        signIn()
        run("location 41.3870 2.1700")
        val item = device.top!!.findViewById<NavigationView>(R.id.navView).menu.findItem(R.id.navMenuTaxiOnTheFly)
        // The drawer entry is visible exactly when some seeded account has activatedBy equal to
        // EMAIL, so each test sets that up before calling this helper.
        assertEquals(backend.seed.corporateAccounts.any { it.activatedBy == EMAIL }, item.isVisible)
        // The position is given again after the screen opens, because the device sets the location
        // on the app and on the top screen only.
        run("click navMenuTaxiOnTheFly", "location 41.3870 2.1700")
    }

    @Test
    fun aTaxiNamedByItsNumberIsBookedOnTheCorporateAccountAndTracked() {
        backend.seed.corporateAccounts.first { it.subscriberId == "sub-acme-bcn" }.activatedBy = EMAIL
        openTaxiOnTheFlyInBarcelona()
        run("click tvChooseCompany", "click Taxi Barcelona", "click btnContinue")
        // Continuing without a taxi number is refused with the required-data dialog, and button1
        // closes it.
        assertTrue(screen.contains(text(R.string.msg_all_data_are_required)))

        run("click button1", "type etTaxiId B-2231", "click btnContinue", "click tvSubscriberName")
        assertTrue(device.top is TrackingActivity)
        val trip = backend.trips.single()
        assertEquals("taxiOnTheFly", trip.request.get("tripType").asString)
        assertEquals("sub-acme-bcn", trip.request.get("subscriberId").asString)
        assertEquals("B-2231", trip.vehicle?.taxiNumber)
    }

    @Test
    fun withNoCompanyOfferingItNearbyTheScreenSaysSoAndCloses() {
        backend.seed.corporateAccounts.first { it.subscriberId == "sub-acme" }.activatedBy = EMAIL   // a Madrid account only
        openTaxiOnTheFlyInBarcelona()
        assertTrue(screen.contains(text(R.string.msg_there_is_no_taxi_on_the_fly_in_this_area)))
        run("click button1")
        assertTrue(device.top is MainActivity)
    }
}
