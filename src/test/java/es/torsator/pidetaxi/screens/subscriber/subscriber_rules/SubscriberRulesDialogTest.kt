/*
 * Books a taxi-on-the-fly trip on a corporate account whose rules require extra fields. It checks
 * that the rules dialog shows only those fields and refuses to confirm while one is blank. It also
 * checks that both values are sent in the booking's subscriberConfig.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SubscriberRulesDialogTest : JobTest() {

    @Test
    fun theFieldsTheAccountsRulesRequireAreAskedRefusedEmptyAndSentWithTheBooking() {
        // Globex's rules ask for an authorisation code and a phone number
        backend.seed.corporateAccounts.first { it.subscriberId == "sub-globex" }.activatedBy = EMAIL
        // The account is marked as activated by EMAIL before sign-in, since the taxi-on-the-fly
        // menu entry is shown only when some seeded account has activatedBy equal to EMAIL.
        signIn()
        run("location 41.3870 2.1700", "click navMenuTaxiOnTheFly", "location 41.3870 2.1700", "click tvChooseCompany",
            "click Taxi Barcelona", "type etTaxiId B-4410", "click btnContinue", "click tvSubscriberName")
        assertTrue(screen, screen.contains("[etAuthCode]") && screen.contains("[etPhoneNumber]"))
        assertFalse(screen.contains("[etPassengerName]"))

        run("type etPhoneNumber 600111222", "click btnConfirm")
        assertTrue(screen.contains(text(R.string.msg_all_data_are_required)))
        // No trip reaches the backend while a required field is empty.
        assertTrue(backend.trips.isEmpty())

        run("click button1", "type etAuthCode AUT-77", "click btnConfirm")
        assertTrue(device.top is TrackingActivity)
        val config = backend.trips.single().request.getAsJsonObject("subscriberConfig")
        assertEquals("AUT-77", config.get("authorizationCode").asString)
        assertEquals("600111222", config.get("notificationPhoneNumber").asString)
    }
}
