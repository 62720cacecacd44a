/*
 * Sets Authorization to "Bearer " followed by the stored access token on each request, replacing
 * any earlier Authorization value, and forwards the request otherwise unchanged.
 */
package es.torsator.pidetaxi.network.interceptor

import es.torsator.pidetaxi.storage.LocalStorage
import okhttp3.Interceptor
import okhttp3.Response

class PaymentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val original = chain.request()

        val requestBuilder = original.newBuilder()
                .header("Authorization", StringBuilder().append("Bearer ").append(LocalStorage.getLoginData()?.accessToken).toString())
                .method(original.method(), original.body())
                .build()

        return chain.proceed(requestBuilder)

    }

}
