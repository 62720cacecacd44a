/*
 * Builds Retrofit clients with Gson bodies and RxJava2 call adapters, each on a newly built
 * OkHttpClient whose interceptors decide which headers a request carries. secureRequest adds the
 * app headers and the bearer token, insecureRequest adds only the app headers, externalRequest
 * adds neither and targets another host, and paymentRequest adds a second Authorization
 * interceptor after the token one. All four share the logging interceptor set up in init, which is
 * added last so it logs the headers the earlier application interceptors set.
 */
package es.torsator.pidetaxi.network.generator

import android.content.pm.ApplicationInfo
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.network.interceptor.AuthInterceptor
import es.torsator.pidetaxi.network.interceptor.NetworkInterceptor
import es.torsator.pidetaxi.network.interceptor.PaymentInterceptor
import es.torsator.pidetaxi.network.manager.ApiManager
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator {
    private val interceptor: HttpLoggingInterceptor

    init {
        interceptor = HttpLoggingInterceptor()
        // BODY logs full requests and responses only in debuggable builds; if the context is not
        // available, the flags fall back to 0 and logging stays at NONE.
        interceptor.setLevel(
            if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        )
    }

    private fun isDebuggable(): Boolean {
        val flags = PideTaxiApp.context?.applicationInfo?.flags ?: 0
        return (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Interceptors run in the order added: NetworkInterceptor sets the app headers,
     * AuthInterceptor may refresh the token and sets Authorization, and the logger then sees both.
     */
    fun secureRequest(): Retrofit {
        return getRetrofitInstance(setTimeouts(OkHttpClient.Builder().addInterceptor(NetworkInterceptor()).addInterceptor(AuthInterceptor())
                .addInterceptor(interceptor)))
    }

    fun insecureRequest(): Retrofit {
        return getRetrofitInstance(setTimeouts(OkHttpClient.Builder().addInterceptor(NetworkInterceptor()).addInterceptor(interceptor)))
    }

    /**
     * Targets PLACES (or the server set in its place) instead of BASE_URL and adds none of the app headers or the access token.
     */
    fun externalRequest(): Retrofit {
        return getRetrofitInstance(
            setTimeouts(OkHttpClient.Builder().addInterceptor(interceptor)),
            BaseApp.localeManager.altBaseUrl ?: ApiManager.Companion.PLACES
        )
    }

    private fun setTimeouts(client: OkHttpClient.Builder): OkHttpClient.Builder {
        // Each phase gets its own 60-second limit; the builder is changed in place and returned so
        // the call can be nested.
        client.connectTimeout(60, TimeUnit.SECONDS)
        client.readTimeout(60, TimeUnit.SECONDS)
        client.writeTimeout(60, TimeUnit.SECONDS)
        return client
    }

    fun paymentRequest(): Retrofit {
        val builder = OkHttpClient.Builder()
        // As a network interceptor it runs after AuthInterceptor, PaymentInterceptor and the
        // logger, on the request actually sent, so its headers do not show in the log.
        builder.networkInterceptors().add(NetworkInterceptor())
        // PaymentInterceptor runs after AuthInterceptor, and its header() call replaces the
        // Authorization value AuthInterceptor set.
        return getRetrofitInstance(
            builder
                .addInterceptor(AuthInterceptor())
                .addInterceptor(PaymentInterceptor())
                .addInterceptor(interceptor)
        )
    }

    /**
     * The base URL defaults to the server setting, else BASE_URL. Gson handles bodies, and the RxJava2 adapter allows
     * Observable return types.
     */
    private fun getRetrofitInstance(
        okHttpClient: OkHttpClient.Builder,
        baseURL: String = BaseApp.localeManager.altBaseUrl ?: ApiManager.Companion.BASE_URL
    ): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build()).build()
    }

    // Not attached to any client; the pin entry is left empty.
    private fun getCertificatePinner(): CertificatePinner {
        return CertificatePinner.Builder()
                .add("", "")
                .build()
    }
}
