package es.torsator.pidetaxi.screens.settings

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.storage.LocalStorage
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsActivityTest : JobTest() {

    @Test
    fun settingsShowTheVersionOpenTheLegalPagesAndLogOut() {
        val said = mutableListOf<String>()
        device.output = { said += it }
        signIn()
        run("click tvTerms", "click navMenuSettings")
        assertTrue(screen.contains("[tvVersionName] ${text(R.string.version_name, "6.4.3", "134", "PideTaxiProduction")}"))
        run("click privacyTv")
        val opened = said.filter { it.startsWith("-- opens outside the app: android.intent.action.VIEW") }
        // opened[0] is the terms link tapped first and opened[1] the privacy link from settings,
        // each matched by the URL at the end of the line.
        assertTrue(opened[0].endsWith(text(R.string.terms_url)) && opened[1].endsWith(text(R.string.privacy_url)))

        run("click logoutTv")
        assertTrue(device.top is LoginActivity)
        assertNull(LocalStorage.getLoginData())
    }
}
