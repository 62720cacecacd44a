/*
 * Formats epoch-millisecond timestamps as display strings and picks a pattern by whether the
 * instant falls on the current day. Both methods build a Locale from a stored language code and
 * pass it to SimpleDateFormat, so day and month names follow that language rather than the device
 * default.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.language.LangUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {


    fun longToString(timeInMillis: Long, context:Context): String {
        val lang = LangUtility.getLang()
        val locale = Locale(lang)
        val cal = Calendar.getInstance(locale).apply { setTimeInMillis(timeInMillis) }
        val date = Date(timeInMillis)

        return when {
            // Today's times keep the numeric date pattern, and the result is inserted into the
            // format_date_today string resource, which must accept one string argument.
            android.text.format.DateUtils.isToday(timeInMillis) -> {
                val formatter = SimpleDateFormat("d/M/yy H:mm", locale)
                String.format(context.getString(R.string.format_date_today), formatter.format(date))
            }
            else -> {
                val formatter = SimpleDateFormat("EEEE, MMMM d/M/yy H:mm", locale)
                formatter.format(date)
            }
        }
    }


    fun longToStringHourMinuteFormat(timeInMillis: Long, context:Context): String {
        val lang = LocalStorage.getUserLang()
        val locale = Locale(lang)
        val cal = Calendar.getInstance(locale).apply { setTimeInMillis(timeInMillis) }
        val date = Date(timeInMillis)

        return when {
            android.text.format.DateUtils.isToday(timeInMillis) -> {
                val formatter = SimpleDateFormat("h:mm a", locale)
                formatter.format(date)
            }
            else -> {
                // Other days add the weekday, day, full month name and year after the time, and
                // the spaces around the commas are printed exactly as written.
                val formatter = SimpleDateFormat("h:mm a  , EEEE, d MMMM , y", locale)
                formatter.format(date)
            }
        }
    }
}
