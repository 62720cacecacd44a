/*
 * Callback for a dialog button press, taking no arguments.
 */
package es.torsator.pidetaxi.utils.views

interface ConfirmationDialogListener {
    fun onClick()
}
