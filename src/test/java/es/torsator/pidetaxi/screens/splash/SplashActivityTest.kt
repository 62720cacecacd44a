package es.torsator.pidetaxi.screens.splash

import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.standin.Device
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun withNoSessionTheLauncherLandsOnSignIn() {
        val device = Device().apply { output = {} }.launch()
        assertTrue(device.top is LoginActivity)
        assertTrue(device.screen().contains("[loginBtn] Log in (disabled)"))
    }
}
