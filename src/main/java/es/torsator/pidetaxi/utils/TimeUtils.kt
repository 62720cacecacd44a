/*
 * Converts seconds to whole minutes as text, truncating: 119 gives "1".
 */
package es.torsator.pidetaxi.utils

object TimeUtils {

    fun convertTimeInSecsToMinutes(seconds: Int): String {
        return (seconds / 60).toString()
    }
}
