/*
 * Launches the app through the device and checks which screen the stored session leads to. With no
 * session it goes to sign-in, and with a live session it goes to main. An expired access token is
 * refreshed first, an expired refresh token clears the session, and an unrated last trip opens
 * rating. Each test changes LocalStorage and then calls restart(), which finishes every screen and
 * launches again while keeping what was stored, so the next launch reads the altered state.
 */
package es.torsator.pidetaxi.screens.splash

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.rating.RatingActivity
import es.torsator.pidetaxi.storage.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashActivityTest : JobTest() {

    @Test
    fun withNoSessionTheLauncherLandsOnSignIn() {
        device.launch()
        assertTrue(device.top is LoginActivity)
        // Right after launch, with nothing typed, the screen text lists the login button by its id
        // and marks it disabled.
        assertTrue(screen.contains("[loginBtn] ${text(R.string.btn_login)} (disabled)"))
    }

    @Test
    fun aStoredSessionOpensTheMainScreenAndAnExpiredAccessTokenIsRefreshedFirst() {
        signIn()
        val firstToken = LocalStorage.getLoginData()!!.accessToken
        device.restart()
        assertTrue(device.top is MainActivity)
        // A restart while the token is still valid keeps the same access token, so no refresh took
        // place.
        assertEquals(firstToken, LocalStorage.getLoginData()!!.accessToken)

        LocalStorage.saveTokenExpiration(System.currentTimeMillis() - 1)   // time has passed
        device.restart()
        assertTrue(device.top is MainActivity)
        assertTrue(LocalStorage.getLoginData()!!.accessToken != firstToken)
    }

    @Test
    fun anExpiredRefreshTokenClearsTheSessionAndAsksToSignIn() {
        signIn()
        LocalStorage.saveRefreshTokenExpiration(System.currentTimeMillis() - 1)   // time has passed
        device.restart()
        assertTrue(device.top is LoginActivity)
        assertNull(LocalStorage.getLoginData())
    }

    @Test
    fun aTripLeftUnratedOpensTheRatingScreen() {
        signIn()
        LocalStorage.saveLastTripId("trip-1")
        LocalStorage.saveLastDriverName("Javier")
        LocalStorage.setLastTripNotRated(true)
        device.restart()
        assertTrue(device.top is RatingActivity)
        // The rating screen gets the stored trip id inside the "bundle" extra of its intent.
        assertEquals("trip-1", device.top!!.intent.getBundleExtra("bundle")!!.getString("tripId"))
    }
}
