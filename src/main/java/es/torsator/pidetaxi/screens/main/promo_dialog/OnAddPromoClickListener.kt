/*
 * Receives the typed code from AddPromoDialog once it matches the promo's code.
 */
package es.torsator.pidetaxi.screens.main.promo_dialog

interface OnAddPromoClickListener {
    fun onAddPromoClick(promoCode: String)
}
