/*
 * Builds and shows platform AlertDialogs with a message and one or two buttons, forwarding presses
 * to ConfirmationDialogListener callbacks. Each method shows its dialog at once. Only the
 * cancellation-policy variant returns the dialog, so the caller can keep it and dismiss it later.
 */
package es.torsator.pidetaxi.utils.views

import android.app.AlertDialog
import android.content.Context

object DialogUtils {

    /**
     * OK just closes the dialog; there is no callback.
     */
    fun showDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Back or a tap outside closes the dialog without calling the listener; only OK runs it.
     */
    fun showDialogWithAction(context: Context, message: String, confirmationDialogListener: ConfirmationDialogListener) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> confirmationDialogListener.onClick() }
            .show()
    }

    /**
     * Back and outside taps cannot close this dialog, so OK is the only way out and always runs
     * the listener.
     */
    fun showDialogWithActionNotCancelable(context: Context, message: String, confirmationDialogListener: ConfirmationDialogListener) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> confirmationDialogListener.onClick() }
            .show()
    }

    /**
     * The button labelled confirmBtnRes runs confirmListener; the one labelled dismissBtnRes closes the
     * dialog and runs dismissListener when there is one.
     */
    fun showConfirmationDialog(
        context: Context,
        msg: Int,
        dismissBtnRes: Int,
        confirmBtnRes: Int,
        confirmListener: ConfirmationDialogListener,
        dismissListener: ConfirmationDialogListener? = null
    ) {
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setNegativeButton(dismissBtnRes) { _, _ -> dismissListener?.onClick() }
            .setPositiveButton(confirmBtnRes) { _, _ -> confirmListener.onClick() }
            .show()
    }

    /**
     * Takes a CharSequence so styled text can be shown. It returns the dialog already shown so the
     * caller can dismiss it; the negative button just closes it.
     */
    fun buildConfirmationDialogForCancelationPolicy(
        context: Context,
        message: CharSequence,
        dismissBtnRes: Int,
        confirmBtnRes: Int,
        confirmListener: ConfirmationDialogListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setNegativeButton(dismissBtnRes, null)
        .setPositiveButton(confirmBtnRes) { _, _ -> confirmListener.onClick() }
        .show()
}
