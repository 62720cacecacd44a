package es.torsator.pidetaxi.standin

/*
 * Stand-in for the way to Facebook's Graph API (https://graph.facebook.com), which is not rebuilt: Robolectric
 * shadows of the SDK's ServerProtocol.getGraphUrlBase and GraphRequest.createConnection. When the phone is
 * pointed at the backend stand-in (Device), the SDK's own Graph requests - the app's "me" request after a
 * Facebook login - go there (Facebook.kt answers them); otherwise to Facebook's host, as the SDK builds it.
 * The connection is made as the SDK makes it, but without chunked streaming: the phone's HTTP stack ignores that
 * mode on a request without a body, while the JVM's then refuses to read the answer.
 */

import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.internal.ServerProtocol
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

@Implements(ServerProtocol::class)
class FacebookGraphStandIn {

    companion object {
        /** The Graph API's address, without the trailing slash; null: Facebook's own. */
        var url: String? = null

        @JvmStatic
        @Implementation
        fun getGraphUrlBase(): String = url ?: "https://graph.${FacebookSdk.getGraphDomain()}"
    }
}

@Implements(GraphRequest::class)
class FacebookConnectionStandIn {

    companion object {
        @JvmStatic
        @Implementation
        fun createConnection(url: URL): HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("User-Agent", "FBAndroidSDK.${FacebookSdk.getSdkVersion()}")
            setRequestProperty("Accept-Language", Locale.getDefault().toString())
        }
    }
}
