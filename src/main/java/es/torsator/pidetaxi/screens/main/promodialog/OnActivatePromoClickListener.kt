/*
 * Callback that ActivatePromoDialog invokes when its activate button is tapped.
 */
package es.torsator.pidetaxi.screens.main.promodialog

interface OnActivatePromoClickListener {
    fun onActivatePromoClick()
}
