/*
 * Links the splash view and presenter: the presenter refreshes tokens and ensures a device UUID,
 * and reports the refresh outcome through the two view callbacks.
 */
package es.torsator.pidetaxi.screens.splash

import es.torsator.pidetaxi.base.BaseView

interface SplashContract {
    interface View: BaseView {
        fun onRefreshTokenSuccess()
        fun onRefreshTokenFailure()
    }
    interface Presenter {
        fun refreshToken()
        fun checkDeviceUUID()
    }
}
