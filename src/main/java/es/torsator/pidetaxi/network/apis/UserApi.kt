/*
 * Declares account calls: login, registration, SMS and email activation, password reset and
 * change, profile update and fetch, push registration and token refresh. Every call except the
 * refresh returns a cold RxJava Observable, and several take the user's email as a path segment.
 */
package es.torsator.pidetaxi.network.apis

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
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Most calls are relative to the backend base URL, but refreshUserToken takes the absolute URL of the
 * token endpoint (UserApiManager builds it).
 */
interface UserApi {

    @POST("clients/v1/users/login")
    fun login(@Body loginRequest: LoginRequest): Observable<ResponseEntity<LoginResponse>>

    /**
     * Sends refresh_token, grant_type and client_id as a form-encoded body, the shape of an OAuth
     * 2.0 refresh grant. It returns a Retrofit Call rather than an Observable, so it runs only
     * when the caller invokes execute or enqueue.
     */
    @FormUrlEncoded
    @POST
    fun refreshUserToken(@Url url: String,
                         @Field("refresh_token") refreshToken: String,
                         @Field("grant_type") grantType: String,
                         @Field("client_id") clientId: String): Call<RefreshTokenResponse>

    @POST("clients/v1/users/activate")
    fun activateBySMS(@Body activateSmsRequest: ActivateSmsRequest): Observable<ResponseEntity<LoginResponse>>

    /**
     * These email calls accept a nullable email, but Retrofit rejects a null path value with an
     * IllegalArgumentException when it builds the request, so the subscription fails unless a
     * non-null email is passed.
     */
    @GET("clients/v1/users/{email}/reset-password")
    fun resetPassword(@Path("email") email: String?): Observable<ResponseEntity<BaseResponse>>

    @GET("clients/v1/users/{email}/activate/sms")
    fun resendSMS(@Path("email") email: String?): Observable<ResponseEntity<BaseResponse>>

    @GET("clients/v1/users/{email}/activate/email")
    fun resendActivationEmail(@Path("email") email: String?): Observable<BaseResponse>

    @PUT("clients/v1/users/change-password")
    fun changePassword(@Body changePasswordRequest: ChangePasswordRequest): Observable<ResponseEntity<BaseResponse>>

    /**
     * Push registration is a POST and deregistration a DELETE on the same
     * mobile/v1/application/push path. Deregistration sends no body or parameters.
     */
    @POST("mobile/v1/application/push")
    fun registerClientForFCM(@Body registerFCMRequest: RegisterFCMRequest): Observable<BaseResponse>

    @DELETE("mobile/v1/application/push")
    fun deregisterClientForFCM(): Observable<BaseResponse>

    /**
     * register and updateUserProfile share clients/v1/users: POST creates the account and returns
     * a RegisterResponse, while PUT updates it and returns only a BaseResponse.
     */
    @POST("clients/v1/users")
    fun register(@Body registerRequest: RegisterRequest): Observable<ResponseEntity<RegisterResponse>>

    @PUT("clients/v1/users")
    fun updateUserProfile(@Body updateProfileRequest: UpdateProfileRequest): Observable<BaseResponse>

    @GET("clients/v1/users/{email}/validate")
    fun verifyEmail(@Path("email") email: String): Observable<ResponseEntity<VerifyEmailResponse>>

    @GET("mobile/v1/client")
    fun getUserInfo(): Observable<ResponseEntity<UserResponse>>

}
