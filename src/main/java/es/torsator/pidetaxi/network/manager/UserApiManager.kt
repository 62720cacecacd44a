/*
 * Groups the client account operations: registration, login, SMS and email activation, password
 * reset and change, profile reads and updates, push registration and token refresh. Eight methods
 * obtain UserApi through insecureRequest and five through secureRequest, and every method forwards
 * its arguments unchanged. Most calls return an Observable; the token refresh returns a Retrofit
 * Call instead.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.entities.ActivateSmsRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ChangePasswordRequest
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.RefreshTokenResponse
import es.torsator.pidetaxi.entities.RegisterFCMRequest
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.RegisterResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.UpdateProfileRequest
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.entities.VerifyEmailResponse
import es.torsator.pidetaxi.network.apis.UserApi

import io.reactivex.Observable

import retrofit2.Call

object UserApiManager : ApiManager() {

    private const val USER_BASE_API = "clients/v1/users"
    /**
     * REGISTER and UPDATE_USER_PROFILE share the base path clients/v1/users, while USER_INFO and
     * REGISTER_CLIENT_PUSH sit under mobile/v1 instead.
     */
    const val REGISTER = USER_BASE_API
    const val LOGIN = "$USER_BASE_API/login"
    const val ACTIVATE_SMS = "$USER_BASE_API/activate"
    /**
     * These templates carry an {email} placeholder; the email arguments of the matching methods
     * below are passed straight through, with no encoding or checking done here.
     */
    const val RESEND_EMAIL = "$USER_BASE_API/{email}/activate/email"
    const val RESEND_SMS = "$USER_BASE_API/{email}/activate/sms"
    const val VERIFY_EMAIL = "$USER_BASE_API/{email}/validate"
    const val RESET_PASSWORD = "$USER_BASE_API/{email}/reset-password"
    const val CHANGE_PASSWORD = "$USER_BASE_API/change-password"
    const val UPDATE_USER_PROFILE = USER_BASE_API
    const val USER_INFO = "mobile/v1/client"

    const val REGISTER_CLIENT_PUSH = "mobile/v1/application/push"

    const val REFRESH_TOKEN =
        "https://accounts.apps.rideservice.example/auth/realms/{appId}/protocol/openid-connect/token"

    fun verifyEmail(email: String): Observable<ResponseEntity<VerifyEmailResponse>> {
        return insecureRequest(UserApi::class.java).verifyEmail(email)
    }

    fun register(registerRequest: RegisterRequest): Observable<ResponseEntity<RegisterResponse>> {
        return insecureRequest(UserApi::class.java).register(registerRequest)
    }

    fun login(loginRequest: LoginRequest): Observable<ResponseEntity<LoginResponse>> {
        return insecureRequest(UserApi::class.java).login(loginRequest)
    }

    fun activateBySMS(activateSmsRequest: ActivateSmsRequest): Observable<ResponseEntity<LoginResponse>> {
        return insecureRequest(UserApi::class.java).activateBySMS(activateSmsRequest)
    }

    fun resendSMS(email: String): Observable<ResponseEntity<BaseResponse>> {
        return insecureRequest(UserApi::class.java).resendSMS(email)
    }

    fun resendActivationEmail(email: String): Observable<BaseResponse> {
        return insecureRequest(UserApi::class.java).resendActivationEmail(email)
    }

    fun getUserInfo(): Observable<ResponseEntity<UserResponse>> {
        return secureRequest(UserApi::class.java).getUserInfo()
    }

    fun resetPassword(email: String): Observable<ResponseEntity<BaseResponse>> {
        return insecureRequest(UserApi::class.java).resetPassword(email)
    }

    fun changePassword(changePasswordRequest: ChangePasswordRequest): Observable<ResponseEntity<BaseResponse>> {
        return secureRequest(UserApi::class.java).changePassword(changePasswordRequest)
    }

    /**
     * Returns a Retrofit Call rather than an Observable, so nothing is sent until the caller
     * executes or enqueues it, and a single Call can run only once.
     */
    fun refreshUserToken(
        appId: String,
        refreshToken: String,
        grantType: String,
        clientId: String
    ): Call<RefreshTokenResponse> {
        // The token URL is built here at call time. The base is altBaseAccUrl when it is set,
        // otherwise the built-in fallback, followed by the realm path. For example, with
        // altBaseAccUrl null and appId x, the result is the fallback host followed by
        // auth/realms/x/protocol/openid-connect/token. A configured base must end in a slash,
        // because nothing is inserted between it and auth.
        return insecureRequest(UserApi::class.java).refreshUserToken(
            (BaseApp.localeManager.altBaseAccUrl ?: "https://accounts.auth-provider.example/") +
                    "auth/realms/$appId/protocol/openid-connect/token",
            refreshToken,
            grantType,
            clientId
        )
    }

    fun registerClientForFCM(registerFCMRequest: RegisterFCMRequest): Observable<BaseResponse> {
        return secureRequest(UserApi::class.java).registerClientForFCM(registerFCMRequest)
    }

    fun deleteClientForFCM(): Observable<BaseResponse> {
        return secureRequest(UserApi::class.java).deregisterClientForFCM()
    }

    fun updateUser(updateProfileRequest: UpdateProfileRequest): Observable<BaseResponse> {
        return secureRequest(UserApi::class.java).updateUserProfile(updateProfileRequest)
    }

}
