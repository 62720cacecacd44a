package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the trip-cancelled listener. On click it hides the keyboard, then finishes the captured
 * TrackingActivity, ending the tracking screen.
 */
fun tripCancelled(
    activity: TrackingActivity
): ConfirmationDialogListener = object : ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
