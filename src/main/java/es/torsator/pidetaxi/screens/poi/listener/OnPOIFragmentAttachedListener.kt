/*
 * Callback that signals the points-of-interest fragment has been attached; it carries no data.
 */
package es.torsator.pidetaxi.screens.poi.listener

interface OnPOIFragmentAttachedListener {

    fun onPOIFragmentAttached()

}
