/*
 * Binds a mutable list of favorite places into rows built from one layout by the base adapter.
 * Each row shows the place name and sends three different taps back to the supplied click
 * listener.
 */
package es.torsator.pidetaxi.screens.searchlocation.favorite.adapter

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.screens.searchlocation.favorite.listener.OnFavoriteClickListener
import kotlinx.android.synthetic.main.item_favorite_place.view.*

class FavoritePlacesAdapter(
    var favoritePlaces: MutableList<FavoritePlace>,
    private val onFavoriteClickListener: OnFavoriteClickListener
) : BaseAdapter(R.layout.item_favorite_place) {

    override fun getItemCount() = favoritePlaces.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val favoritePlace = favoritePlaces[position]

        viewHolder.itemView.apply {
            tvPlaceName.text = favoritePlace.name
            // Each tap passes the place captured at bind time. The edit button maps to the edit
            // callback, the ivFavSelected icon to delete, and the row itself to the plain favorite
            // click.
            btnEdit.setOnClickListener { onFavoriteClickListener.onEditFavoriteClick(favoritePlace) }
            ivFavSelected.setOnClickListener { onFavoriteClickListener.onDeleteFavoriteClick(favoritePlace) }
            setOnClickListener { onFavoriteClickListener.onFavoriteClick(favoritePlace) }
        }
    }
}
