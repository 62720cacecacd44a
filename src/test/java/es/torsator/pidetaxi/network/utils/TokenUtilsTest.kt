/*
 * Checks TokenUtils' expiry rules against login data saved through LocalStorage.
 */
package es.torsator.pidetaxi.network.utils

import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.storage.LocalStorage
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TokenUtilsTest {

    /**
     * Only the two lifetimes vary between calls; the other login fields are fixed.
     */
    private fun login(expiresIn: Long, refreshExpiresIn: Long) = LocalStorage.saveLoginData(
        LoginResponse("u1", "access", expiresIn, refreshExpiresIn, "refresh", "bearer", 0, "s", "profile", 1, "en")
    )

    @Test
    fun accessTokenCountsAsExpiredInItsLast30Seconds() {
        // 300 s left is well outside the 30 s margin, so neither token counts as expired.
        login(expiresIn = 300, refreshExpiresIn = 1800)
        assertFalse(TokenUtils.isTokenExpired())
        assertFalse(TokenUtils.isRefreshTokenExpired())

        // 20 s left falls inside the 30 s margin, so the access token already counts as expired.
        login(expiresIn = 20, refreshExpiresIn = 1800)
        assertTrue(TokenUtils.isTokenExpired())

        // what ResponseCallback stores when the server ends the session
        LocalStorage.saveTokenExpiration(Date().time - 5)
        // An expiry 5 ms in the past counts as expired as well.
        assertTrue(TokenUtils.isTokenExpired())
    }

    @Test
    fun refreshTokenExpiresAtItsTime() {
        // A refresh lifetime of 0 puts its expiry at the present moment, which already counts as
        // expired.
        login(expiresIn = 0, refreshExpiresIn = 0)
        assertTrue(TokenUtils.isRefreshTokenExpired())
    }
}
