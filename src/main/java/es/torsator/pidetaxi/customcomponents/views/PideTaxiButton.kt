/*
 * A Button that, after its XML attributes and style are applied, resets its typeface to the
 * platform default and sets its text colour to the app's primary colour.
 */
package es.torsator.pidetaxi.customcomponents.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button

import androidx.core.content.ContextCompat

import es.torsator.pidetaxi.R

class PideTaxiButton @JvmOverloads constructor(context : Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Button(context,attrs,defStyleAttr) {
    init {
        typeface = Typeface.DEFAULT
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }
}
