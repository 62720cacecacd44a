/*
 * Confirmation dialog listener whose click handler does nothing.
 */
package es.torsator.pidetaxi.screens.trips.details

import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

class TripDetailsActivityHandleCreatingTripListener : ConfirmationDialogListener {
    override fun onClick() {
    }
}
