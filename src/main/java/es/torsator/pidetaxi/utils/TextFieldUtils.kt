package es.torsator.pidetaxi.utils

import android.view.ViewGroup
import android.widget.EditText

object TextFieldUtils {

    /**
     * Empties every text field directly inside a form section.
     */
    fun clearForm(layout: ViewGroup) {
        // Direct children only; fields inside nested layouts keep their text.
        for (i in 0 until layout.childCount) {
            (layout.getChildAt(i) as? EditText)?.text?.clear()
        }
    }
}
