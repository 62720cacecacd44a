/*
 * Fetches the application settings through the authenticated client, returning an Observable that
 * sends the request when subscribed.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.apis.AppSettingsApi
import io.reactivex.Observable

object AppSettingsApiManager : ApiManager() {
    const val GET_APP_SETTINGS = "mobile/v1/application"
    private const val APP_SETTINGS_BASE_API = "mobile/v1/application"

    fun getAppSettings(): Observable<ResponseEntity<AppSettingsResponse>> {
        return secureRequest(AppSettingsApi::class.java).getAppSettings()
    }
}
