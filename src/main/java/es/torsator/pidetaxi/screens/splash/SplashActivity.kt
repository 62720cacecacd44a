/*
 * Decides where the app goes at launch. onCreate first makes sure a device UUID exists, then
 * checks the stored login data. With no login data, or with both tokens still valid, it waits
 * three seconds and opens main or login. With an expired access token it asks the presenter to
 * refresh and waits for onRefreshTokenSuccess or onRefreshTokenFailure. With an expired refresh
 * token it wipes local data and opens login. The path to main detours to the rating screen when
 * the last trip is unrated.
 */
package es.torsator.pidetaxi.screens.splash

import android.os.Bundle
import android.os.Handler
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.network.utils.TokenUtils
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.rating.RatingActivity
import es.torsator.pidetaxi.storage.LocalStorage

class SplashActivity: BaseActivity<SplashContract.View, SplashPresenter>(),
        SplashContract.View {

    override var toolbarType: ToolbarType = ToolbarType.NO_TOOLBAR
    override var mPresenter = SplashPresenter()

    override fun getContentLayout(): Int = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkDeviceUUID()

        LocalStorage.getLoginData()?.let {
            when {
                // This is checked before the refresh-token expiry, so when both are expired a
                // refresh is still attempted, and the result arrives through the callbacks below.
                TokenUtils.isTokenExpired() -> mPresenter.refreshToken()
                TokenUtils.isRefreshTokenExpired() -> {
                    LocalStorage.clearAllData()
                    navigateToLogin()
                }
                else -> showNormalSplash()
            }
        } ?: run { showNormalSplash() }
    }

    private fun showNormalSplash() {
        /** Opens the app with a normal splash delay. */
        Handler().postDelayed({
            // Runs 3000 ms later on the Handler tied to the main looper, since onCreate runs
            // there. The login data is read again at that point, not reused from onCreate.
            when {
                LocalStorage.getLoginData() != null -> navigateToMain()
                else -> navigateToLogin()
            }
        }, 3000)
    }

    private fun navigateToLogin() {
        navigateTo(LoginActivity::class.java, true)
    }

    private fun navigateToMain() {
        if(isLastTripNotRated()) {
            navigateToRatingScreen()
        } else {
            navigateTo(MainActivity::class.java, true)
        }
    }

    /**
     * Both conditions are needed: a set flag with an empty trip id still goes straight to
     * MainActivity.
     */
    private fun isLastTripNotRated(): Boolean =
        LocalStorage.isLastTripNotRated() && LocalStorage.getLastTripId().isNotEmpty()

    private fun navigateToRatingScreen() {
        val bundle = Bundle()
        bundle.putString("tripId", LocalStorage.getLastTripId())
        bundle.putString("driverName", LocalStorage.getLastDriverName())
        navigateToWithFinish(RatingActivity::class.java, bundle)
    }

    private fun checkDeviceUUID() {
        mPresenter.checkDeviceUUID()
    }

    /**
     * A successful refresh goes through navigateToMain, so the unrated-trip check still applies,
     * but without the three-second delay.
     */
    override fun onRefreshTokenSuccess() {
        navigateToMain()
    }

    override fun onRefreshTokenFailure() {
        navigateToLogin()
    }
}
