package es.torsator.pidetaxi.screens.payments.paypal.add

import android.webkit.WebView
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddPayPalActivityTest : JobTest() {

    @Test
    fun theWebViewLoadsThePayPalLinkAndTheApprovedAccountIsListed() {
        signIn()
        run("click navMenuPayments", "click add", "click ${text(R.string.payment_method_pay_pal)}")
        assertTrue(device.top is AddPayPalActivity)
        // Robolectric's shadow exposes the last URL the WebView was asked to load.
        val page = shadowOf(device.top!!.findViewById<WebView>(R.id.wvAddPayPal)).lastLoadedUrl
        assertTrue(page, page.startsWith(backend.url + "paypal/approve?token=EC-"))

        backend.approvePayPal(EMAIL)                          // the user agrees on PayPal's page
        run("back")
        assertTrue(screen, screen.contains("[payPalEmailTv] $EMAIL"))
    }
}
