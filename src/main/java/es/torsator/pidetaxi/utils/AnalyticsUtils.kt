/*
 * Sends one Firebase Analytics event: eventStringKey is the event name, and its Bundle carries a
 * single string parameter "method" holding methodStringValue.
 */
package es.torsator.pidetaxi.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsUtils {

    fun addEventToAnalytics(firebaseAnalytics: FirebaseAnalytics, methodStringValue: String, eventStringKey: String){
        val bundle = Bundle()
        bundle.putString("method", methodStringValue)

        firebaseAnalytics.logEvent(eventStringKey, bundle)
    }

}
