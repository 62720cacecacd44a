/*
 * Drives one cash trip to its end and checks that the arrival screen shows the cost and the
 * payment type. It then requests an invoice through a new tax profile, which is typed in, saved
 * and selected. The confirmation must name the service id of the backend's last trip before the
 * rating screen opens.
 */
package es.torsator.pidetaxi.screens.arrival

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.rating.RatingActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class ArrivalActivityTest : JobTest() {

    @Test
    fun theArrivalShowsTheTripAndAnInvoiceIsRequestedForANewTaxProfile() {
        signIn()
        bookNow()
        advanceTrip(5)
        assertTrue(device.top is ArrivalActivity)
        listOf("[costTv] 2,50", "[paymentTypeTv] ${text(R.string.cash)}").forEach { assertTrue(it, screen.contains(it)) }

        run("click requestCb", "click continueBtn", "click btnAddNew", "type nifEt B12345678", "type businessNameEt Acme Consulting S.L.",
            "type streetNameEt Calle de Velázquez", "type buildingNumberEt 50", "type postalCodeEt 28001", "type cityEt Madrid",
            "type provinceEt Madrid", "click continueBtn", "click businessNameTv")
        // The service id is read only after all the taps, so the backend must have stored it by
        // then; !! fails the test if it is null.
        val invoice = backend.trips.last().serviceId!!
        assertTrue(screen.contains(text(R.string.msg_invoice_created, invoice)))
        run("click button1")
        assertTrue(device.top is RatingActivity)
    }
}
