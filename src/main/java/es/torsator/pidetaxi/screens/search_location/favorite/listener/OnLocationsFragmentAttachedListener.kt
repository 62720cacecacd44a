/*
 * Single callback signalling that a locations fragment has been attached.
 */
package es.torsator.pidetaxi.screens.search_location.favorite.listener

interface OnLocationsFragmentAttachedListener {
    fun onLocationsFragmentAttached()
}
