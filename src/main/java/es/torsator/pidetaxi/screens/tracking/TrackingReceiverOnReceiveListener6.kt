package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the reject listener. On click it hides the keyboard first, then finishes the
 * TrackingActivity passed in when it was built.
 */
fun RejectListener(
    activity: TrackingActivity
): ConfirmationDialogListener = object : ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
