package es.torsator.pidetaxi.utils.views

import android.view.View
import android.view.animation.TranslateAnimation

/**
 * Slides the view up into place from the bottom of its parent.
 */
fun slideToTop(view: View) {
    // If called before layout, the height is 0 and nothing moves.
    val animation = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
    animation.duration = 500
    view.startAnimation(animation)
}
