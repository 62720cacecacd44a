/*
 * Shows POI names in a list, one row each, and reports the POI of a tapped row to the action
 * listener it was built with. The rows come from the mutable poiPlaces list. addPoiPlaces appends
 * to it, updatePoiPlaces refills it in place, and the filter swaps in a new list. Each change
 * redraws every row through notifyDataSetChanged. Filtering keeps the POIs whose lowercased name
 * contains the lowercased keyword.
 */
package es.torsator.pidetaxi.screens.poi

import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.POI

class POIAdapter(var poiPlaces: MutableList<POI>, var actionListener: OnActionListener<POI>) :
    BaseAdapter(R.layout.item_poi), Filterable {

    override fun getItemCount(): Int {
        return poiPlaces.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemPOIPlace = poiPlaces[position]

        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tvStreetName).text = itemPOIPlace.name
            // The listener is set again on every bind, so a recycled row always reports the POI it
            // shows now.
            setOnClickListener { actionListener.onAction(itemPOIPlace) }
        }
    }

    fun addPoiPlaces(poiPlaces: List<POI>) {
        this.poiPlaces.addAll(poiPlaces)
        notifyDataSetChanged()
    }

    fun updatePoiPlaces(filteredPoiPlaces: List<POI>) {
        // Clears and refills the same list object instead of assigning the caller's list.
        poiPlaces.clear()
        poiPlaces.addAll(filteredPoiPlaces)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(keyword: CharSequence): FilterResults {
                val results = FilterResults()

                // An empty keyword returns the adapter's current list object itself. Otherwise a
                // new list of matches is built, e.g. "Pla" becomes "pla" and keeps "Gran Plaza".
                results.values = if (keyword.isEmpty()) poiPlaces else getFilteredResults(keyword.toString().toLowerCase())

                return results
            }

            override fun publishResults(keyword: CharSequence, results: FilterResults) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // the list swap and the redraw happen on the main thread.
                poiPlaces = results.values as MutableList<POI>
                notifyDataSetChanged()
            }
        }
    }

    protected fun getFilteredResults(keyword: String): List<POI> {
        val results = mutableListOf<POI>()

        for (poiPlace in poiPlaces) {
            if (poiPlace.name?.toLowerCase()?.contains(keyword)!!) {
                results.add(poiPlace)
            }
        }

        return results
    }
}
