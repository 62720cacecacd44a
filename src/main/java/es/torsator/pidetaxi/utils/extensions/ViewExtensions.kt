/*
 * View helpers for visibility, enabled state and text, with Java-callable twins named by JvmName,
 * plus date formatting from epoch milliseconds.
 */
package es.torsator.pidetaxi.utils.extensions

import android.view.View
import android.widget.EditText
import android.widget.TextView
import es.torsator.pidetaxi.utils.Constant
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Unlike gone, this keeps the view's space in the layout.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("enableOf")
fun enable(view: View) = view.enable()

@JvmName("disableOf")
fun disable(view: View) = view.disable()

/**
 * Opens a collapsed section (the destination row of the main screen).
 */
fun View.expand() {
    visible()
    requestLayout()
}

/**
 * Shows "N/A" in place of an empty text.
 */
fun TextView.NAIfEmpty() {
    if (text.isNullOrBlank()) text = Constant.N_A
}

/**
 * Returns the trimmed text, so a field holding only spaces yields an empty string.
 */
fun EditText.getString(): String = text.toString().trim()

/**
 * Formats in the device's default locale and time zone. For example, 0 with "yyyy" gives 1970 in a
 * UTC zone.
 */
fun getDate(milliSeconds: Long, dateFormat: String): String =
    SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(milliSeconds))
