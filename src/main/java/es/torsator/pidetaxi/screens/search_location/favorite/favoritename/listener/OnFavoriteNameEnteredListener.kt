/*
 * Callback reporting a favorite name entered together with its action type.
 */
package es.torsator.pidetaxi.screens.search_location.favorite.favoritename.listener

interface OnFavoriteNameEnteredListener {
    fun onFavoriteNameEntered(name: String, actionType: String)
}
