package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

/**
 * Builds the payment-failed cancel listener. Its click does the same as accept: it hides the
 * keyboard, then finishes the captured TrackingActivity.
 */
fun PaymentFailedCancelListener(
    activity: TrackingActivity
): ConfirmationDialogListener = object :
    ConfirmationDialogListener {
    override fun onClick() {
        activity.hideKeyboard()
        activity.finish()
    }
}
