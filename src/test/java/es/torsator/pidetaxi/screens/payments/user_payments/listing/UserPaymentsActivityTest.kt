package es.torsator.pidetaxi.screens.payments.user_payments.listing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.payments.app_payment_methods.listing.AppPaymentMethodsActivity
import es.torsator.pidetaxi.standin.Card
import es.torsator.pidetaxi.standin.PayPalAccount
import es.torsator.pidetaxi.standin.Trip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserPaymentsActivityTest : JobTest() {

    /**
     * asJsonObject throws if the parsed text is not a JSON object, so every literal passed here
     * must be one.
     */
    private fun json(s: String): JsonObject = JsonParser().parse(s).asJsonObject

    /** A corporate account the user activated earlier, and (with [more]) a card and a PayPal account. */
    private fun userWithPaymentMethods(more: Boolean = true) {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        if (more) backend.findUser(EMAIL)!!.apply {
            cards += Card("cc-1", "Ana García", json("""{"userId":"1","userToken":"t","cardBrand":"VISA","cardNumberLastThreeDigits":"111"}"""), true)
            payPals += PayPalAccount("pp-1", "B-1", "ana.paypal@example.com")
        }
        backend.seed.corporateAccounts.first { it.subscriberId == "sub-acme" }.activatedBy = EMAIL
        signIn()
    }

    @Test
    fun theUsersMethodsAreListedOneIsDeletedAndAddOffersTheAppsMethods() {
        userWithPaymentMethods()
        run("click navMenuPayments")
        assertTrue(screen, screen.contains("VISA") && screen.contains("ana.paypal@example.com") && screen.contains("Acme Consulting S.L."))

        // The card is the one removed, so the first delete icon belongs to it; button1 confirms
        // the dialog.
        run("click deleteIv", "click button1")
        assertTrue(screen.contains(text(R.string.msg_credit_card_removed_successfully, "111")))
        assertFalse(screen.contains("VISA"))
        assertTrue(backend.findUser(EMAIL)!!.cards.isEmpty())

        // This button1 closes the removal message before add is tapped.
        run("click button1", "click add")
        assertTrue(device.top is AppPaymentMethodsActivity)
        listOf(R.string.payment_method_credit_card, R.string.payment_method_pay_pal, R.string.payment_method_credit_in_taxi,
            R.string.payment_method_subscriber).forEach { assertTrue(screen.contains("[appPaymentMethodTv] ${text(it)}")) }
        assertFalse(screen.contains("[appPaymentMethodTv] ${text(R.string.cash)}"))
    }

    @Test
    fun aCorporateAccountATripStillUsesCannotBeDeleted() {
        userWithPaymentMethods(more = false)
        // The trip's request names sub-acme as its subscriber, which ties the account to the trip
        // and blocks its deletion.
        backend.trips += Trip("trip-1", EMAIL, backend.seed.company("co-madrid-1")!!, json(
            """{"paymentMethod":"subscriber","subscriberId":"sub-acme","pickupAddress":{"location":{"latitude":40.41,"longitude":-3.70}}}"""))
        run("click navMenuPayments", "click deleteIv", "click button1")
        assertTrue(screen, screen.contains(text(R.string.error_payment_method_body,
            text(R.string.error_sentence_subscriber_account), "Acme Consulting S.L.")))
        assertEquals(EMAIL, backend.seed.corporateAccounts.first { it.subscriberId == "sub-acme" }.activatedBy)
    }
}
