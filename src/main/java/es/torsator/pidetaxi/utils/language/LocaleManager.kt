/*
 * Keeps the app's chosen language and a few other settings in the default shared preferences, and
 * applies that language to a Context. setNewLocale saves a language and then builds a Context for
 * it. setLocale rebuilds one from the saved value. Both go through updateResources, which also
 * changes the process-wide default Locale.
 */
package es.torsator.pidetaxi.utils.language

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

class LocaleManager(context: Context) {
    companion object {

        private val LANGUAGE_KEY = "language_key"
        val LANGUAGE_ENGLISH = "en"
        val LANGUAGE_Arabic = "ar"
        private val ALT_BASE_URL = "alt_base_url"
        private val ALT_BASE_ACC_URL = "alt_base_acc_url"
        private val CAN_ISSUE_INVOICING = "canIssueInvoicing"

        /**
         * Reads the first entry of the configuration's locale list on API 24 (N) and newer, and
         * the single legacy locale field on older releases.
         */
        fun getLocale(res: Resources): Locale {
            val config = res.configuration
            return if (LangUtility.isAtLeastVersion(Build.VERSION_CODES.N)) {
                config.locales.get(0)
            } else {
                config.locale
            }
        }
    }

    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Falls back to "en" when nothing has been saved, so a first run reports English.
     */
    fun getLanguage(): String? {
        return prefs.getString(LANGUAGE_KEY, LANGUAGE_ENGLISH)
    }

    /**
     * Returns the Context built by updateResources for the saved language; the null branch is
     * reached only if getLanguage yields null.
     */
    fun setLocale(c: Context): Context? {
        val currentLang = getLanguage()
        currentLang?.let {
            return updateResources(c, it)
        } ?: kotlin.run {
            return null
        }
    }

    /**
     * Saving comes first so a later setLocale reads the same language: setNewLocale(c, "ar")
     * stores "ar" and returns a Context configured for Locale("ar").
     */
    fun setNewLocale(c: Context, language: String): Context {
        persistLanguage(language)
        return updateResources(c, language)
    }


    /**
     * commit writes synchronously, so the language is stored before updateResources runs.
     */
    private fun persistLanguage(language: String) {
        prefs.edit().putString(LANGUAGE_KEY, language).commit()
    }

    /**
     * On API 17 and newer the given Context's resources stay unchanged, so callers must use the
     * returned Context. On older releases the resources are changed in place and the same Context
     * comes back.
     */
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val res = context.resources
        // Copying keeps every other field of the current configuration while only the locale is
        // replaced.
        val config = Configuration(res.configuration)
        if (LangUtility.isAtLeastVersion(17)) {
            config.setLocale(locale)
            val configurationContext = context.createConfigurationContext(config)
            return configurationContext
        } else {
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return context
    }

    /**
     * The server the app talks to (and the one its sign-in tokens come from), when one is set in place
     * of the code's own hosts (ApiManager).
     */
    val altBaseUrl: String? get() = prefs.getString(ALT_BASE_URL, null)
    val altBaseAccUrl: String? get() = prefs.getString(ALT_BASE_ACC_URL, null)

    /**
     * Written with apply, which stores asynchronously; reads give false when nothing has been
     * saved.
     */
    var canIssueInvoicing: Boolean
        set(canIssueInvoicing) {

            prefs.edit().putBoolean(CAN_ISSUE_INVOICING, canIssueInvoicing)
                .apply()
        }
        get() = prefs.getBoolean(CAN_ISSUE_INVOICING, false)

}
