/*
 * MVP contract for the register screen: the presenter runs registration and a silent login, and
 * the view shows their outcomes and opens email or SMS activation with a Bundle.
 */
package es.torsator.pidetaxi.screens.register

import android.os.Bundle
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.RegisterResponse

interface RegisterContract {
    interface Presenter {
        fun register( registerRequest: RegisterRequest)
        fun silentLogin(loginRequest: LoginRequest)
    }

    interface View : BaseView {
        fun register( registerRequest: RegisterRequest)
        fun navigateToEmailActivation(bundle: Bundle)
        fun navigateToSMSActivation(bundle: Bundle)

        fun onRegisterSuccess(registerResponse: RegisterResponse)
        fun onLoginSuccess(loginResponse: LoginResponse)
        /**
         * The presenter calls this before it shows the error message, so on a failed login the
         * view gets both this callback and the error.
         */
        fun onLoginFailure()
    }
}
