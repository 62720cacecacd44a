package es.torsator.pidetaxi.screens.searchlocation.favorite.listener

import es.torsator.pidetaxi.entities.FavoritePlace

/**
 * Receives taps on a favorite row: its edit button, its delete icon, or the row itself.
 */
interface OnFavoriteClickListener {
    fun onEditFavoriteClick(favoritePlace: FavoritePlace)
    fun onDeleteFavoriteClick(favoritePlace: FavoritePlace)
    fun onFavoriteClick(favoritePlace: FavoritePlace)
}
