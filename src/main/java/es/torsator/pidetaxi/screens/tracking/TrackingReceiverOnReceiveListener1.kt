/*
 * Each read of this property yields a new ConfirmationDialogListener whose onClick runs no code,
 * so the click has no effect of its own.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

val trackingDialogListener: ConfirmationDialogListener
    get() = object : ConfirmationDialogListener {
        override fun onClick() {
            /* Do nothing */
        }
    }
