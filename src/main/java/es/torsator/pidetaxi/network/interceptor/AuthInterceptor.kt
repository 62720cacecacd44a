/*
 * Before each request, refreshes an expired access token with a blocking call on the calling
 * thread and stores the new token when the response is successful with a body. It then attaches
 * whatever token storage holds as a Bearer Authorization header.
 */
package es.torsator.pidetaxi.network.interceptor

import es.torsator.pidetaxi.entities.RefreshTokenResponse
import es.torsator.pidetaxi.network.manager.ApiManager
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.network.utils.TokenUtils
import es.torsator.pidetaxi.storage.LocalStorage
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val requestBuilder = request.newBuilder()

        // If the refresh fails or there is no refresh token, the request still goes out with the
        // stored, expired token.
        if (TokenUtils.isTokenExpired()) {
            val callRefreshToken = callRefreshToken()
            if (callRefreshToken != null && callRefreshToken.isSuccessful && callRefreshToken.isSuccessful && callRefreshToken.body() != null) {
                LocalStorage.updateAccessTokenInLocalStorage(callRefreshToken)
            }
        }

        // Login data is read again after any refresh, so the newly stored token is the one sent.
        return chain.proceed(setAuthHeader(requestBuilder, LocalStorage.getLoginData()?.accessToken))
    }

    private fun setAuthHeader(builder: Request.Builder, token: String?): Request {
        if (token != null) //Add Auth token to each request if authorized
            builder.header("Authorization", String.format("Bearer %s", token))
        return builder.build()
    }

    private fun callRefreshToken(): retrofit2.Response<RefreshTokenResponse>? {

        val loginData = LocalStorage.getLoginData()
        val refreshToken = loginData?.refreshToken

        val userApiManager =
                if (loginData != null && refreshToken != null) {
                    UserApiManager.refreshUserToken(ApiManager.APP_ID, refreshToken, "refresh_token", "mobile")
                } else null

        // Null when the login data or its refresh token is missing; an IOException from execute()
        // propagates out of intercept and fails the original request.
        return userApiManager?.execute()
    }

}
