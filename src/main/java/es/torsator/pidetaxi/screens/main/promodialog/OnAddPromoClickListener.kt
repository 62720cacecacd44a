/*
 * Receives the code that AddPromoDialog accepted after matching it.
 */
package es.torsator.pidetaxi.screens.main.promodialog

interface OnAddPromoClickListener {
    fun onAddPromoClick(promoCode: String?)
}
