/*
 * A text view that, after its XML attributes are applied, resets its typeface to the platform
 * default.
 */
package es.torsator.pidetaxi.customcomponents.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PideTaxiTextView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context,attrs,defStyleAttr)  {
    init {
        typeface = Typeface.DEFAULT
    }
}
