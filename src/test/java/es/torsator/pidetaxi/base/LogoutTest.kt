/*
 * Covers both ways a session ends: the user logging out from the drawer, and the server ending it.
 */
package es.torsator.pidetaxi.base

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.storage.LocalStorage
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogoutTest : JobTest() {

    @Test
    fun loggingOutFromTheDrawerDeregistersThePushTokenAndClearsTheSession() {
        signIn()
        run("click ${text(R.string.la_logout)}")
        assertTrue(screen, device.top is LoginActivity)
        // Logout must remove every push device registered for the user on the server.
        assertTrue(backend.users.single { it.email == EMAIL }.devices.isEmpty())
        assertNull(LocalStorage.getLoginData())
    }

    @Test
    fun aSessionEndedByTheServerIsLoggedOutWithItsDialog() {
        signIn()
        backend.endSession(EMAIL)
        // The app learns that the session ended only on its next server call, here made by opening
        // the trips list.
        run("click ${text(R.string.trips)}")
        assertTrue(screen, screen.contains(text(R.string.label_error_session_invalidated)))
        // button1 is the platform id of an AlertDialog's positive button.
        run("click button1")
        assertTrue(screen, device.top is LoginActivity)
    }
}
