/*
 * Wraps the login and app settings calls. Each one hands an API request to loadNetwork with a
 * callback that unwraps the ResponseEntity and forwards the entity to a ResultListener. Failures
 * from loadNetwork are passed on unchanged. A success whose entity is null is turned into a newly
 * built BusinessError, so listeners never receive a null result. saveLoginData writes the login
 * response to LocalStorage, and the presenter calls it after a successful login.
 */
package es.torsator.pidetaxi.screens.login

import android.util.Log

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.AppSettingsApiManager
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class LoginRepo : BaseRepo() {
    fun login(loginRequest: LoginRequest, resultListener: ResultListener<LoginResponse>) {
        loadNetwork(UserApiManager.login(loginRequest), object : ResponseCallback<ResponseEntity<LoginResponse>>() {
            override fun onSuccess(data: ResponseEntity<LoginResponse>) {
                // A success with a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    fun getAppSettings(resultListener: ResultListener<AppSettingsResponse>) {
        loadNetwork(AppSettingsApiManager.getAppSettings(), object : ResponseCallback<ResponseEntity<AppSettingsResponse>>() {
            override fun onSuccess(data: ResponseEntity<AppSettingsResponse>) {
                Log.d("LoginRepo","> AppSettingsResponse -> $data")
                // As in login, a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    /**
     * Stores the whole response first, then its lang value as the user language. Both calls go to
     * the LocalStorage object through apply.
     */
    fun saveLoginData(loginResponse: LoginResponse) {
        LocalStorage.apply {
            saveLoginData(loginResponse)
            saveUserLang(loginResponse.lang)
        }
    }

}
