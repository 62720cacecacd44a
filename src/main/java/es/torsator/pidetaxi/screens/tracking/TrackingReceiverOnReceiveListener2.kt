package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the bonus-earned accept listener. On click it hides the keyboard, then finishes the
 * captured TrackingActivity, closing the tracking screen.
 */
fun BonusEarnedAcceptListener(
    activity: TrackingActivity
): ConfirmationDialogListener = object :
    ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
