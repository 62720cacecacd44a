package es.torsator.pidetaxi.screens.profile

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.profile.editprofile.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileActivityTest : JobTest() {

    @Test
    fun anEditedProfileIsSavedAndANewLanguageRestartsTheAppInIt() {
        signIn()
        run("click navMyAccount")
        assertTrue(screen.contains("[emailTv] $EMAIL") && screen.contains("[mobileTv] 34 600000000"))

        run("click edit", "type firstNameEt Ana1", "click saveBtn")   // names take letters only
        assertTrue(device.top is EditProfileActivity)
        // The country code is chosen by searching and tapping the +351 entry, and the backend must
        // store it without the plus.
        run("type firstNameEt Ana María", "type mobileNumberEt 612345678", "click countryCodeTv", "type searchEt Portugal",
            "click +351", "click saveBtn")
        assertTrue(device.top is ProfileActivity)
        assertTrue(screen.contains("[fnTv] Ana María") && screen.contains("[mobileTv] 351 612345678"))
        val user = backend.users.first { it.email == EMAIL }
        assertEquals(listOf("Ana María", "351", "612345678"), listOf(user.firstName, user.countryCode, user.mobileNumber))

        run("click edit", "click languageContainer", "click Inglés", "click saveBtn")
        assertTrue(screen.contains(text(R.string.msg_change_in_language)))
        run("click button1")
        assertTrue(device.top is MainActivity)
        assertEquals("en", user.lang)
        assertTrue(screen.contains("[btnRideNow] Confirm pickup"))
    }
}
