/*
 * Binds a mutable list of trips to rows that show the trip details and a payment icon, and that
 * expand to reveal track and cancel actions. Taps on those actions go to the listener with the
 * row's trip and a string tag. Callers change the list through the add, delete and update methods,
 * which ask for a redraw, except clearTrips.
 */
package es.torsator.pidetaxi.screens.trips.listing.inprogress

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible

class InProgressTripsAdapter(
        var trips: MutableList<Trip>,
        var actionListener: OnActionListener<Trip>
) : BaseAdapter(
        layout = R.layout.item_trip_in_progress
) {

    override fun getItemCount(): Int {
        return trips.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only reused for the row at that same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // Assign the content to every element on the ViewHolder
        val trip = trips[position]

        /* Common */
        TripUtils.updateTripInfo(viewHolder.itemView, trip, viewHolder.itemView.context)
        val paymentMethodIcon = viewHolder.itemView.findViewById<ImageView>(R.id.paymentMethodIv)
        // A trip without a payment method throws here, so every listed trip needs one.
        val paymentMethod = trip.paymentMethod!!
        TripUtils.updatePaymentMethodIcon(paymentMethodIcon, paymentMethod, trip.paymentId)

        /* Progress */
        val cancelLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.inProgressLayout).findViewById<LinearLayout>(R.id.cancelLayout)
        TripUtils.updateCancelButton(cancelLayout, trip)

        /* Events */
        viewHolder.itemView.setOnClickListener {
            // Show or hide operations
            if (viewHolder.itemView.findViewById<LinearLayout>(R.id.inProgressLayout).visibility == View.GONE) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.inProgressLayout).visible()
            } else {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.inProgressLayout).gone()
            }
        }
        viewHolder.itemView.findViewById<LinearLayout>(R.id.trackLayout).setOnClickListener {
            // The listener can tell the two actions apart only by these tags, so the strings must
            // match on both sides.
            actionListener.onAction(trip, "actionTrack")
        }
        viewHolder.itemView.findViewById<LinearLayout>(R.id.cancelLayout).setOnClickListener {
            actionListener.onAction(trip, "actionCancel")
        }
    }

    /**
     * Does not notify, but addTrips does, so calling clear and then add redraws once.
     */
    fun clearTrips() {
        trips.clear()
    }

    fun addTrips(trips: List<Trip>) {
        this.trips.addAll(trips)
        notifyDataSetChanged()
    }

    fun addTripAtFirst(trip: Trip) {
        // Index 0 puts the new trip on top and shifts the rest down: with three trips, the former
        // first moves to index 1.
        trips.add(0, trip)
        notifyDataSetChanged()
    }

    fun deleteTrip(tripId: String) {
        for (index in trips.indices) {
            if (trips[index].id == tripId) {
                trips.removeAt(index)
                break
            }
        }
        // Notifies even when no trip had the id, in which case the list is unchanged.
        notifyDataSetChanged()
    }

    /**
     * Only the first entry with the same id is replaced with the given trip, and its row is
     * redrawn.
     */
    fun updateTrip(trip: Trip) {
        for (index in trips.indices) {
            if (trips[index].id == trip.id) {
                trips[index] = trip
                // If no trip has the id, nothing is replaced and no redraw is requested.
                notifyItemChanged(index)
                break
            }
        }
    }
}
