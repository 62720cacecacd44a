/*
 * Application base that wraps the base context with LocaleManager's locale and reapplies that
 * locale after every configuration change.
 */
package es.torsator.pidetaxi.base

import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDexApplication
import es.torsator.pidetaxi.utils.language.LocaleManager

open class BaseApp : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        // Must be assigned before onConfigurationChanged can run, because that method reads this
        // lateinit field.
        localeManager = LocaleManager(base)
        super.attachBaseContext(localeManager.setLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeManager.setLocale(this)
    }

    companion object {

        lateinit var localeManager: LocaleManager

    }
}
