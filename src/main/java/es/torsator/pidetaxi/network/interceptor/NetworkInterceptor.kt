/*
 * Adds JSON content type, application id, language, OS name and type, device UUID and app version
 * headers to every request, then forwards it with its method and body unchanged.
 */
package es.torsator.pidetaxi.network.interceptor

import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.network.manager.ApiManager
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.DeviceUtils
import es.torsator.pidetaxi.utils.language.LangUtility
import okhttp3.Interceptor
import okhttp3.Response

class NetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val original = chain.request()

        val request = original.newBuilder()

        // header() replaces any value of the same name, so these override headers of the same name
        // that are already on the request.
        request.header("Content-Type", "application/json")
        request.header("x-application-id", ApiManager.APP_ID)
        request.header("lang", LangUtility.getLang())
        request.header("x-os-name", "android")
        request.header("x-device-uuid", LocalStorage.getDeviceUUID())
        request.header("x-app-version", DeviceUtils.getAppVersion(PideTaxiApp.context))
        request.header("x-os-type", DeviceUtils.getDeviceType())

        val requestBuilder = request.method(original.method(), original.body())
            .build()

        return chain.proceed(requestBuilder)

    }

}
