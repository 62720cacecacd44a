package es.torsator.pidetaxi.utils.language

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.entities.Language
import es.torsator.pidetaxi.enums.LanguagesSupported
import es.torsator.pidetaxi.storage.LocalStorage
import java.util.Locale

object LangUtility {

    const val SPANISH = "es"
    const val ENGLISH = "en"
    var arrayofSupportedLanguages =
        arrayOf(LanguagesSupported.SPANISH.type, LanguagesSupported.ENGLISH.type)

    /**
     * Reads a possibly private field through reflection.
     * @return the field value, or null if it could not be read
     */
    fun getPrivateField(className: String, fieldName: String, `object`: Any?): Any? {
        try {
            // Any failure, including a missing class or field, is caught as Throwable and turns
            // into a null return, so null cannot be told apart from a field whose value is null.
            val f = Class.forName(className).getDeclaredField(fieldName)
            f.isAccessible = true
            return f[`object`]
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * Resets the Activity title.
     */
    @SuppressLint("NewApi")
    fun resetActivityTitle(a: Activity) {
        try {
            val info = a.packageManager.getActivityInfo(
                a.componentName,
                PackageManager.GET_META_DATA
            )
            // A labelRes of 0 means the manifest gives no resource label, so the current title is
            // left unchanged.
            if (info.labelRes != 0) {
                a.setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the Android resources for the given activity.
     *
     * @param a the activity to get the Resources for
     * @return the top level activity Resources object
     */
    fun getTopLevelResources(a: Activity): Resources {

        try {
            return a.packageManager.getResourcesForApplication(a.applicationInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            // The app's own package is expected to always resolve, so this is rethrown unchecked
            // rather than returned as null.
            throw RuntimeException(e)
        }

    }

    /**
     * Check if Android is at least the given version
     * @param version to check against
     * @return true if Android is of given version or newer, else false
     */
    fun isAtLeastVersion(version: Int): Boolean {
        return Build.VERSION.SDK_INT >= version
    }

    /**
     * Obtain the right Locale instance for the app UI.
     * @param context refers to the Application context.
     * @return user's current Locale
     */
    fun checkLocalizationForUI(context: Context): Locale {
        // Ignores the context; a null language here is ruled out because getLang always ends with
        // a value.
        return Locale(getLang())
    }

    /**
     * Gets the current language.
     *
     * @return the user's language, the saved one, or the supported system language (Spanish otherwise)
     */
    fun getLang(): String {

        // Resolution order is the stored user's language, then the saved app language, then the
        // system language; the first non-null value wins.
        var sLang: String? = null

        // Check saved locale for last user
        val user = LocalStorage.getUser()
        val versionType = LocalStorage.getUserLang()

        if (user?.lang != null) {
            sLang = user.lang
        } else if (versionType != null) {
            sLang = versionType
        }

        if (sLang == null
        ) {
            // Reads the device-wide configuration, not the app's, so a locale the app applied
            // itself does not affect this fallback.
            val currentLocale = Resources.getSystem().configuration.locale
            sLang = currentLocale.language
            // A system language outside arrayofSupportedLanguages falls back to Spanish, so the
            // result is never null.
            if (sLang !in arrayofSupportedLanguages) {
                sLang = LanguagesSupported.SPANISH.type
            }
        }

        return sLang!!
    }

    fun getLocalizedLanguage(context: Context, languages: Array<String>): ArrayList<Language> {
        val languageItems = arrayListOf<Language>()
        // Codes other than ENGLISH and SPANISH are skipped, so the result can be shorter than the
        // input, and empty for an empty array; duplicates are kept.
        for (l in languages) {
            if (l == ENGLISH) {
                languageItems.add(
                    Language(
                        context.getString(R.string.english),
                        LanguagesSupported.ENGLISH.type
                    )
                )
            } else if (l == SPANISH) {
                languageItems.add(
                    Language(
                        context.getString(R.string.spanish),
                        LanguagesSupported.SPANISH.type
                    )
                )
            }
        }
        return languageItems
    }

}
