/*
 * Gives a Context whose resources use a chosen locale. wrap sets the locale on the base context's
 * configuration, creates a new Context from that configuration and wraps it in this
 * android.content.ContextWrapper subclass.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class ContextWrapper(base: Context) :
    android.content.ContextWrapper(base) {
    companion object {

        fun wrap(context: Context, newLocale: Locale): ContextWrapper {

            val newContext: Context

            val configuration = context.resources.configuration

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                configuration.setLocale(newLocale)

                val localeList = LocaleList(newLocale)
                // From Android N on, this also replaces the process-wide default LocaleList, not
                // just this context's locales.
                LocaleList.setDefault(localeList)

                configuration.setLocales(localeList)

                newContext = context.createConfigurationContext(configuration)
            }else{
                configuration.setLocale(newLocale)
                newContext = context.createConfigurationContext(configuration)
            }

            return ContextWrapper(newContext)
        }

    }
}
