/*
 * Declares the single Retrofit call that fetches application settings, returned as an RxJava
 * Observable.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import io.reactivex.Observable
import retrofit2.http.GET

interface AppSettingsApi {

    @GET("mobile/v1/application")
    fun getAppSettings(): Observable<ResponseEntity<AppSettingsResponse>>

}
