/*
 * Defines both sides of the login screen's presenter pattern. The View receives login, activation,
 * settings and version-error outcomes, and the Presenter accepts login and settings requests.
 */
package es.torsator.pidetaxi.screens.login

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse

interface LoginContract {
    interface View : BaseView {
        fun onAccountNotActivated(email: String, applicationActivationMethod: String?)
        fun onLoginSuccess(loginResponse: LoginResponse)
        fun onLoginFailure()
        fun onLoginTryAgain()
        fun onGettingAppSettingsSuccess(data: AppSettingsResponse)
        /**
         * Both onVersionError overloads have empty default bodies, so an implementing view may
         * leave them out.
         */
        fun onVersionError(error: Int?){

        }
        fun onVersionError(error: String?){

        }
    }

    interface Presenter {
        fun login(loginRequest: LoginRequest)
        fun getAppSettings()
    }
}
