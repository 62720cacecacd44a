package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the bonus-earned cancel listener. Like the accept one, its click hides the keyboard and
 * then finishes the captured TrackingActivity.
 */
fun BonusEarnedCancelListener(
    activity: TrackingActivity
): ConfirmationDialogListener = object : ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
