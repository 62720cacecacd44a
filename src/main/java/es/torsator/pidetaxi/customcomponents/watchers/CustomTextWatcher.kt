/*
 * Lets subclasses handle text changes through one callback that gets the whole current text as a
 * String.
 */
package es.torsator.pidetaxi.customcomponents.watchers

import android.text.Editable
import android.text.TextWatcher

abstract class CustomTextWatcher : TextWatcher {
    abstract fun onTextChanged(text: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null s becomes the string "null", because Kotlin's toString on null returns that.
        onTextChanged(s.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        // Do nothing
    }
}
