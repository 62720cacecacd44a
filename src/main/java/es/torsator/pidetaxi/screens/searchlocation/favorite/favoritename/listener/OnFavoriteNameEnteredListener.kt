package es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener

/**
 * Receives the confirmed favorite name and the sheet's action type.
 */
interface OnFavoriteNameEnteredListener {
    fun onFavoriteNameEntered(name: String, actionType: String)
}
