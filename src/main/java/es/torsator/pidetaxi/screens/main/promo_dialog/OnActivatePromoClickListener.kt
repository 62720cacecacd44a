/*
 * ActivatePromoDialog calls this just before it dismisses itself on activate.
 */
package es.torsator.pidetaxi.screens.main.promo_dialog

interface OnActivatePromoClickListener {
    fun onActivatePromoClick()
}
