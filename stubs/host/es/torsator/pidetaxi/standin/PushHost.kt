package es.torsator.pidetaxi.standin

/*
 * Stand-in for the push service of the phone (Firebase Cloud Messaging or Huawei Push Kit): it gives the app
 * its push token and delivers the server's push messages to the app's own push service, the one DeviceUtils
 * picks (Huawei's where Google Play services are missing, as on this host).
 */

import com.google.firebase.messaging.RemoteMessage
import es.torsator.pidetaxi.firebase.MyFirebaseService
import es.torsator.pidetaxi.hms.MyHMSService
import es.torsator.pidetaxi.utils.DeviceUtils
import org.robolectric.Robolectric
import java.util.UUID

object PushHost {

    /** This phone's push token. */
    val token: String = UUID.randomUUID().toString()

    /** The push service hands the app its token when the app starts. */
    fun start() {
        if (!DeviceUtils.isGoogleAvailable()) Robolectric.setupService(MyHMSService::class.java).onNewToken(token)
    }

    fun deliver(data: Map<String, String>) {
        if (DeviceUtils.isGoogleAvailable()) {
            Robolectric.setupService(MyFirebaseService::class.java)
                .onMessageReceived(RemoteMessage.Builder(token).setData(data).build())
        } else {
            Robolectric.setupService(MyHMSService::class.java)
                .onMessageReceived(com.huawei.hms.push.RemoteMessage(data))
        }
    }
}
