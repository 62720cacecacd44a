package es.torsator.pidetaxi.screens.searchlocation.favorite.listener

/**
 * A single callback with no arguments, signalling that the locations fragment was attached.
 */
interface OnLocationsFragmentAttachedListener {
    fun onLocationsFragmentAttached()
}
