package es.torsator.pidetaxi.screens.payments.creditcard.add

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.payments.user_payments.listing.UserPaymentsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AddCreditCardActivityTest : JobTest() {

    private fun openAddCard() {
        signIn()
        run("click navMenuPayments", "click add", "click ${text(R.string.payment_method_credit_card)}")
        assertTrue(device.top is AddCreditCardActivity)
    }

    /**
     * Expiry, CVV and name default to values that succeed with the good number, so a refusal can
     * be pinned to the number or the short CVV passed.
     */
    private fun typeCard(number: String, expiry: String = "12/39", cvv: String = "123", name: String = "Ana García") =
        run("type ccNumberEt $number", "type expiryDateEt $expiry", "type cvvEt $cvv", "type nameEt $name", "click continueBtn")

    @Test
    fun aBadCardIsRefusedAndAGoodOneIsAddedThroughTheGateway() {
        openAddCard()
        typeCard("41111111", cvv = "1")                       // too short for the app
        assertTrue(screen.contains(text(R.string.error_add_credit_card_ptpv)))
        run("click button1")
        typeCard("4111111111111112")                          // the gateway refuses it (check digit)
        run("push")
        assertTrue(screen, screen.contains(text(R.string.error_wrong_credit_card)))
        run("click button1")

        typeCard("4111111111111111")
        run("push")                                           // the gateway's configuration, encrypted for this phone
        assertTrue(screen, screen.contains(text(R.string.msg_credit_card_added_successfully)))
        // single() also proves that neither refused attempt stored a card.
        val card = backend.findUser(EMAIL)!!.cards.single()
        assertEquals("Ana García", card.name)
        assertEquals("111", card.data.get("cardNumberLastThreeDigits").asString)
        run("click button1")
        assertTrue(device.top is UserPaymentsActivity)
        assertTrue(screen.contains("[creditCardDigits] ${text(R.string.format_cc, "111")}"))
    }

    @Test
    fun aFailurePushShowsItsError() {
        // With the configuration step set to fail, even the number accepted in the other test ends
        // in an error and no stored card.
        backend.cardConfigurationFails = true
        openAddCard()
        typeCard("4111111111111111")
        run("push")
        assertTrue(screen, screen.contains(text(R.string.error_adding_cc_failed)))
        assertTrue(backend.findUser(EMAIL)!!.cards.isEmpty())
    }
}
