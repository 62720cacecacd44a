package es.torsator.pidetaxi.screens.pay

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.payments.unpaid_trips_listing.UnpaidTripsListActivity
import es.torsator.pidetaxi.screens.rating.RatingActivity
import es.torsator.pidetaxi.screens.securepayment.SecurePaymentActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class PayActivityTest : JobTest() {

    /** A card trip taken to its end: the app opens the pay screen. */
    private fun finishACardTrip() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        backend.addVerifiedCard(EMAIL, "123")
        signIn()
        bookNow("paymentMethodDataTv")
        advanceTrip(5)
        assertTrue(device.top is PayActivity)
    }

    @Test
    fun aVoucherLowersThePriceAndThePaymentResultComesByPush() {
        finishACardTrip()
        // With the voucher field empty, the apply button is disabled.
        assertTrue(screen.contains("[applyVoucherBtn] ${text(R.string.la_apply)} (disabled)"))
        run("type voucherCodeEt NOEXISTE", "click applyVoucherBtn")
        assertTrue(screen.contains(text(R.string.error_payment_invalid_voucher_code)))
        run("back", "type voucherCodeEt SAVE10", "click applyVoucherBtn")
        assertTrue(screen.contains("[toPayTv] 2,25€"))

        run("click payBtn", "push")
        assertTrue(screen.contains(text(R.string.error_adding_paycomet_payment_success)))
        assertTrue(backend.trips.last().paid)
        // After the success dialog closes, the pay button moves on to rating instead of paying
        // again.
        run("click button1", "click payBtn")
        assertTrue(device.top is RatingActivity)
    }

    @Test
    fun aPaymentThatAsksFor3DSecureGoesThroughTheSecurePaymentStep() {
        backend.paymentChallenge = true
        finishACardTrip()
        run("click payBtn")
        assertTrue(device.top is SecurePaymentActivity)
        // The challenge is completed on the backend while the secure payment screen is open; the
        // push step then brings the result, and the pay button turns into continue.
        backend.completeChallenge()
        run("push", "click button1")
        assertTrue(device.top is PayActivity)
        assertTrue(screen.contains("[payBtn] ${text(R.string.btn_pay_continue)}"))
    }

    @Test
    fun anUnpaidTripIsReachedFromTheMainScreenAndATripPaidMeanwhileSaysSo() {
        finishACardTrip()
        // Restarting brings back the main screen, whose unpaid-trips button opens the list.
        run("back", "restart", "click rlUnPaidPaymentsButton")
        assertTrue(device.top is UnpaidTripsListActivity)
        backend.trips.last().paid = true   // paid on another device
        run("click pickupAddressTv", "click payLayout", "click payBtn")
        assertTrue(screen.contains(text(R.string.error_trip_already_paid)))
    }
}
