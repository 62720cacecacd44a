package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the payment-failed accept listener. On click it hides the keyboard, then finishes the
 * TrackingActivity it holds a reference to.
 */
fun PaymentFailedAcceptListener(
    activity: TrackingActivity
): ConfirmationDialogListener = object : ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
