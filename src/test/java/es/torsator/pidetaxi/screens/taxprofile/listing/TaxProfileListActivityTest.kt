/*
 * Creates, views and deletes a billing profile from Settings. It checks that a tax id the backend
 * knows fills in and locks the business name and the postal code before the profile is saved.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import android.widget.EditText
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.taxprofile.details.TaxProfileDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TaxProfileListActivityTest : JobTest() {

    @Test
    fun aTaxIdTheServerKnowsFillsAndLocksTheFormAndTheProfileIsListedShownAndDeleted() {
        signIn()
        run("click navMenuSettings", "click billingDataTv", "click add")
        assertTrue(screen.contains("[continueBtn] ${text(R.string.lyb_continue)} (disabled)"))

        run("type nifEt B12345678", "type businessNameEt Acme")   // leaving the tax id field looks it up
        // The name typed after the tax id has been replaced by the backend's value, and the field
        // is now disabled.
        val business = device.find("businessNameEt") as EditText
        assertEquals("Acme Consulting S.L.", business.text.toString())
        assertFalse(business.isEnabled)
        assertTrue(screen.contains("[postalCodeEt] AppCompatEditText: 28001"))

        run("click continueBtn")
        assertTrue(screen.contains("[nifTv] B12345678"))
        run("click B12345678")
        assertTrue(device.top is TaxProfileDetailsActivity)
        assertTrue(screen.contains("[streetTv] Calle de Velázquez"))

        // back returns from the details to the list before the delete icon and its confirmation
        // are tapped. The backend's user record must then hold no tax profiles.
        run("back", "click deleteIv", "click ${text(R.string.btn_remove)}")
        assertTrue(screen.contains(text(R.string.empty_billing_data)))
        assertTrue(backend.users.first { it.email == EMAIL }.taxProfiles.isEmpty())
    }
}
