/*
 * Binds each favorite place to a row showing its name and forwards taps to the listener. The edit
 * button, the ivFavSelected icon and the row itself each report a different action (edit, delete,
 * select) for the same place.
 */
package es.torsator.pidetaxi.screens.search_location.favorite.adapter

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.screens.search_location.favorite.listener.OnFavoriteClickListener

class FavoritePlacesAdapter(
    var favoritePlaces: MutableList<FavoritePlace>,
    private val onFavoriteClickListener: OnFavoriteClickListener
) : BaseAdapter(R.layout.item_favorite_place) {
    /**
     * The size is read on every call, so changes to the public favoritePlaces list appear once the
     * adapter is refreshed.
     */
    override fun getItemCount(): Int = favoritePlaces.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The click lambdas capture this item object rather than the position, so each handler
        // reports the place the row was last bound to.
        val favorite = favoritePlaces[position]
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tvPlaceName).text = favorite.name

            findViewById<Button>(R.id.btnEdit).setOnClickListener {
                onFavoriteClickListener.onEditFavoriteClick(favorite)
            }

            findViewById<ImageView>(R.id.ivFavSelected).setOnClickListener {
                onFavoriteClickListener.onDeleteFavoriteClick(favorite)
            }

            setOnClickListener {
                onFavoriteClickListener.onFavoriteClick(favorite)
            }
        }
    }
}
