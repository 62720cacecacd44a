/*
 * Walks the corporate payment flow from the payments menu. A corporate address is entered and
 * confirmed with the code the backend issued for it. Then one of the accounts offered is picked
 * and unlocked with its PIN. A wrong code and a wrong PIN are each tried first; each is answered
 * by an error dialog that button1 dismisses. The test ends by checking that both the app's stored
 * user and the backend seed record the activation.
 */
package es.torsator.pidetaxi.screens.subscriber.activate

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.payments.user_payments.listing.UserPaymentsActivity
import es.torsator.pidetaxi.screens.subscriber.account_info.SubscriberAccountInfoActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify.SubscriberEmailVerificationActivity
import es.torsator.pidetaxi.storage.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ActivateSubscriberAccountActivityTest : JobTest() {

    @Test
    fun aNewCorporateAddressIsVerifiedByCodeAndAnAccountActivatedWithItsPin() {
        val corporate = "ana.garcia@acme-consulting.example"
        signIn()
        run("click navMenuPayments", "click add", "click ${text(R.string.payment_method_subscriber)}")
        assertTrue(device.top is ActivateSubscriberAccountActivity)
        run("type etSubscriberEmail $corporate", "click continueBtn")
        assertTrue(device.top is SubscriberEmailVerificationActivity)

        run("type verificationCodeEt 12345678", "click activateBtn")
        assertTrue(screen.contains(text(R.string.error_subscriber_email_invalid_verification_code)))
        // resendTv is tapped between two button1 clicks: the first closes the error dialog and the
        // second closes the dialog the resend shows, so the code read next from the backend is the
        // one issued for the address.
        run("click button1", "click resendTv", "click button1")
        run("type verificationCodeEt ${backend.subscriberEmailCode(corporate)}", "click activateBtn")
        assertTrue(device.top is ActivateSubscriberAccountActivity)          // its unactivated accounts, in a sheet
        assertTrue(screen, screen.contains("Radio Taxi Madrid") && screen.contains("Taxi Barcelona"))

        run("click Radio Taxi Madrid")
        assertTrue(device.top is SubscriberAccountInfoActivity)
        run("type etPin 9999", "click continueBtn")
        assertTrue(screen.contains(text(R.string.subscriber_pin_incorrect)))
        run("click button1", "type etPin 1234", "click continueBtn")
        assertTrue(screen.contains(text(R.string.msg_subscriber_account_activated_successfully)))

        run("click button1")
        assertTrue(device.top is UserPaymentsActivity)
        assertTrue(screen.contains("[tvSubscriberName] Acme Consulting S.L."))
        // single() also fails unless exactly one corporate account is linked to the stored user.
        assertEquals("sub-acme", LocalStorage.getUser()!!.subscriberData!!.single().subscriberId)
        assertEquals(EMAIL, backend.seed.corporateAccounts.first { it.subscriberId == "sub-acme" }.activatedBy)
    }
}
