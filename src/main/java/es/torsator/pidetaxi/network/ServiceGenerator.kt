/*
 * Builds Retrofit clients for the app's backend and for one external host, each over its own
 * freshly built OkHttpClient. The public methods differ only in which interceptors they stack on a
 * new OkHttpClient.Builder. All of them pass it to getRetrofitInstance, which adds RxJava2 call
 * adaptation and Gson conversion and defaults the base URL to the app's API. The logging
 * interceptor is one instance shared by every client built here.
 */
package es.torsator.pidetaxi.network

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import es.torsator.pidetaxi.network.interceptor.AuthInterceptor
import es.torsator.pidetaxi.network.interceptor.NetworkInterceptor
import es.torsator.pidetaxi.network.interceptor.PaymentInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator {

    /**
     * Level BASIC logs request and response lines only, with no headers or bodies.
     */
    private val interceptor = HttpLoggingInterceptor().apply {

        level = HttpLoggingInterceptor.Level.BASIC
    }

    fun secureRequest(): Retrofit {

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(NetworkInterceptor())
        builder.addInterceptor(AuthInterceptor())
        // Application interceptors run in the order they are added, so logging sees the request
        // after the network and auth interceptors have changed it.
        builder.addInterceptor(interceptor)
        return getRetrofitInstance(setTimeouts(builder))
    }

    fun insecureRequest(): Retrofit {

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(NetworkInterceptor())
        builder.addInterceptor(interceptor)
        return getRetrofitInstance(setTimeouts(builder))
    }

    fun externalRequest(): Retrofit {

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(interceptor)
        return getRetrofitInstance(setTimeouts(builder), "https://maps.googleapis.com")
    }

    private fun setTimeouts(client: OkHttpClient.Builder): OkHttpClient.Builder {

        client.connectTimeout(60, TimeUnit.SECONDS)
        client.readTimeout(60, TimeUnit.SECONDS)
        client.writeTimeout(60, TimeUnit.SECONDS)
        return client
    }

    fun paymentRequest(): Retrofit {

        val builder = OkHttpClient.Builder()
        // Registered as a network interceptor here, it runs once per network attempt, after the
        // application interceptors added below.
        builder.networkInterceptors().add(NetworkInterceptor())
        builder.addInterceptor(AuthInterceptor())
        builder.addInterceptor(PaymentInterceptor())
        builder.addInterceptor(interceptor)
        return getRetrofitInstance(builder)
    }

    private fun getRetrofitInstance(okHttpClient: OkHttpClient.Builder, baseURL: String = "https://api.service.example/"): Retrofit {

        val retrofit = Retrofit.Builder().baseUrl(baseURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build()
        return retrofit
    }

    private fun getCertificatePinner(): CertificatePinner {

        return CertificatePinner.Builder()
                .add("", "")
                .build()
    }
}
