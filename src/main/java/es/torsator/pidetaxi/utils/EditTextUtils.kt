package es.torsator.pidetaxi.utils

import android.view.ViewGroup
import android.widget.EditText

/**
 * Locks or unlocks every text field directly inside a form section.
 */
object EditTextUtils {

    fun disableAllFields(layout: ViewGroup) = setFieldsEnabled(layout, false)

    fun enableAllFields(layout: ViewGroup) = setFieldsEnabled(layout, true)

    private fun setFieldsEnabled(layout: ViewGroup, enabled: Boolean) {
        // Only direct children: a field nested in an inner layout keeps its state.
        for (i in 0 until layout.childCount) {
            (layout.getChildAt(i) as? EditText)?.isEnabled = enabled
        }
    }
}
