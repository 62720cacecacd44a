/*
 * Binds a mutable list of trips to history rows in a RecyclerView. TripUtils fills each row,
 * tapping the row shows or hides its history section, and tapping the details area hands the trip
 * to the supplied listener. The fragment owns paging and calls clearTrips and addTrips to replace
 * or extend the list.
 */
package es.torsator.pidetaxi.screens.trips.listing.history

import android.view.View
import android.widget.LinearLayout
import android.widget.ImageView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible

class HistoryTripsAdapter(
    var trips: MutableList<Trip>,
    var actionListener: OnActionListener<Trip>
) : BaseAdapter(R.layout.item_trip_history) {

    override fun getItemCount(): Int {
        return trips.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val tripItem = trips[position]
        TripUtils.updateTripInfo(viewHolder.itemView, tripItem, viewHolder.itemView.context)
        val paymentIconLinear = viewHolder.itemView.findViewById<ImageView>(R.id.paymentMethodIv)
        // The trip's paymentMethod must be non-null here, or binding throws NullPointerException.
        TripUtils.updatePaymentMethodIcon(paymentIconLinear, tripItem.paymentMethod!!, tripItem.paymentId)
        // Tapping the row toggles the expanded history section
        viewHolder.itemView.setOnClickListener {
            val historyLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.historyLayout)
            // GONE becomes visible; any other state, including INVISIBLE, becomes gone.
            when(historyLayout.visibility == View.GONE){
                true-> historyLayout.visible()
                false -> historyLayout.gone()
            }
        }
        viewHolder.itemView.findViewById<LinearLayout>(R.id.tripDetailsLayout).setOnClickListener {
            actionListener.onAction(tripItem)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for that same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * This does not notify the adapter; the fragment always calls addTrips right after, and
     * addTrips does notify.
     */
    fun clearTrips() {
        trips.clear()
    }

    fun addTripAtFirst(trip: Trip) {
        trips.add(0, trip)
        notifyDataSetChanged()
    }
    fun addTrips(trips: List<Trip>) {
        this.trips.addAll(trips)
        notifyDataSetChanged()
    }

}
