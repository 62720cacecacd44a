/*
 * Refreshes the access token over the network using the refresh token held in the stored login
 * data. The response handler first clears the refreshing-token flag in LocalStorage on every path.
 * For a successful response with a body, it copies the four token and expiry fields onto the
 * stored login data, saves it, and passes the body to the listener. Any other HTTP result, or a
 * transport failure, is reported as a plain BusinessError.
 */
package es.torsator.pidetaxi.screens.splash

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.RefreshTokenResponse
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashRepo: BaseRepo() {

    fun refreshToken(resultListener: ResultListener<RefreshTokenResponse>) {
            // Precondition: the stored login data must hold a refresh token. SplashActivity calls
            // this only after finding login data.
            val loginData = LocalStorage.getLoginData()
            val oldToken = loginData?.refreshToken

            UserApiManager.refreshUserToken(
                "YOUR_CLIENT_SECRET", oldToken!!,
                "refresh_token", "mobile"
            )
                .enqueue(object : Callback<RefreshTokenResponse> {

                    // Retrofit delivers enqueue callbacks asynchronously, on Android's main thread
                    // by default.
                    override fun onResponse(
                        call: Call<RefreshTokenResponse>,
                        response: Response<RefreshTokenResponse>
                    ) {
                        // The flag is cleared before the status check, so it is reset for both
                        // success and error statuses; onFailure clears it too.
                        LocalStorage.saveRefreshingToken(false)
                        if (response.isSuccessful && response.body() != null) {
                            // The login data is reread inside the callback, so whatever storage
                            // holds at response time becomes the base for the new tokens.
                            val refreshTokenLoginData = LocalStorage.getLoginData()
                            response.body()?.let { body ->
                                refreshTokenLoginData?.apply {
                                    accessToken = body.access_token!!
                                    refreshToken = body.refresh_token!!
                                    refreshExpiresIn = body.refresh_expires_in!!
                                    expiresIn = body.expires_in!!
                                }
                            }
                            // If the login data was cleared during the request, nothing is saved,
                            // but onSuccess still fires with the body.
                            refreshTokenLoginData?.let { LocalStorage.saveLoginData(it) }
                            response.body()?.let { resultListener.onSuccess(it) }
                        } else {
                            // A non-2xx status and an empty body both map to a detail-less
                            // BusinessError, which the presenter turns into onRefreshTokenFailure.
                            resultListener.onError(BusinessError())
                        }
                    }

                    override fun onFailure(call: Call<RefreshTokenResponse>, t: Throwable) {
                        LocalStorage.saveRefreshingToken(false)
                        resultListener.onError(BusinessError())
                    }
                })
    }
}
