/*
 * Callbacks for selecting, editing or deleting a favorite place, each receiving the affected
 * FavoritePlace.
 */
package es.torsator.pidetaxi.screens.search_location.favorite.listener

import es.torsator.pidetaxi.entities.FavoritePlace

interface OnFavoriteClickListener {
    fun onFavoriteClick(favoritePlace: FavoritePlace)
    fun onEditFavoriteClick(favoritePlace: FavoritePlace)
    fun onDeleteFavoriteClick(favoritePlace: FavoritePlace)
}
