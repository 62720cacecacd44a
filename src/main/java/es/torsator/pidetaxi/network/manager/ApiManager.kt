/*
 * Base for the endpoint managers: each helper builds a new ServiceGenerator, and so a new
 * OkHttpClient and Retrofit, on every call, then creates a proxy for the given API interface.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.network.generator.ServiceGenerator

abstract class ApiManager {
    fun <T> secureRequest(apiClass: Class<T>): T {
        return ServiceGenerator().secureRequest().create(apiClass)
    }

    fun <T> insecureRequest(apiClass: Class<T>): T {
        return ServiceGenerator().insecureRequest().create(apiClass)
    }

    fun <T> paymentRequest(apiClass: Class<T>): T {
        return ServiceGenerator().secureRequest().create(apiClass)
    }

    /**
     * Uses the external client, which points at PLACES unless a server URL is set.
     */
    fun <T> placesRequest(apiClass: Class<T>): T {
        return ServiceGenerator().externalRequest().create(apiClass)
    }

    companion object {
        const val API_VERSION = "v1"
        const val APP_ID = "YOUR_APP_ID"
        const val BASE_URL = "https://api.taxiplatform.example/"
        const val ACCOUNTS_URL = "https://accounts.taxiplatform.example/"
        const val PLACES = "https://maps.googleapis.com"
    }
}
