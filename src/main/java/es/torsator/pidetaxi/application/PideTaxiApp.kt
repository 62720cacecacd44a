/*
 * Application startup: initializes Firebase and the maps wrapper, then stores itself as the static
 * context and passes itself to the preferences helper.
 */
package es.torsator.pidetaxi.application

import android.content.Context
import com.google.firebase.FirebaseApp
import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.utils.PrefUtils
import org.m0skit0.android.mapswrapper.MapsInitializer

class PideTaxiApp : BaseApp() {

    companion object {
        /**
         * Assigned only in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        var refreshTokenTryouts: Int = 0

        fun getAppContext(): Context {
            return context
        }
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        MapsInitializer.initialize(this)
        context = this
        PrefUtils.initInstance(this)
    }
}
