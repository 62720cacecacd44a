/*
 * Shows trips in rows built from one item layout and passes row actions to a listener. Each bind
 * fills the trip details, shows vehicle options only when the trip has preferences, and sets the
 * payment icon. It also wires a row tap that toggles a details section, and edit and cancel taps
 * that send the trip with an action string to the listener. The constructor keeps the caller's
 * list itself, so the list methods below change that list.
 */
package es.torsator.pidetaxi.screens.trips.listing.scheduled

import android.view.View
import android.widget.LinearLayout
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.utils.VehiclePreferencesUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible

class ScheduledTripsAdapter: BaseAdapter {

    var trips: MutableList<Trip>
    var actionListener: OnActionListener<Trip>

    constructor(trips: MutableList<Trip>, actionListener: OnActionListener<Trip>): super(R.layout.item_trip_scheduled) {
        this.trips = trips
        this.actionListener = actionListener
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val trip = trips[position]
        TripUtils.updateTripInfo(viewHolder.itemView, trip, viewHolder.itemView.context)

        if (trip.vehiclePreferences != null) {
            viewHolder.itemView.findViewById<View>(R.id.included_layout_options).visible()
            viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.optionsListTv).text = VehiclePreferencesUtils.getVehiclePreferencesCommaSeperated(trip.vehiclePreferences)
        } else {
            viewHolder.itemView.findViewById<View>(R.id.included_layout_options).gone()
        }

        // The !! makes binding throw when paymentMethod is null, so every trip in the list must
        // carry one.
        TripUtils.updatePaymentMethodIcon(viewHolder.itemView.findViewById(R.id.paymentMethodIv), trip.paymentMethod!!, trip.paymentId)

        viewHolder.itemView.setOnClickListener {
            // Each tap flips the details section: hidden becomes visible, and anything else
            // becomes hidden.
            if (viewHolder.itemView.findViewById<LinearLayout>(R.id.scheduledLayout).visibility == View.GONE) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.scheduledLayout).visible()
            } else {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.scheduledLayout).gone()
            }
        }

        viewHolder.itemView.findViewById<LinearLayout>(R.id.editLayout).setOnClickListener {
            actionListener.onAction(trip, "actionEdit")
        }

        viewHolder.itemView.findViewById<LinearLayout>(R.id.cancelLayout).setOnClickListener {
            actionListener.onAction(trip, "actionCancel")
        }

        // Agreed-price trips cannot be edited: the edit row is disabled, and its label and icons
        // are replaced by the fixed-price text.
        if (trip.isAgreedPrice != null && trip.isAgreedPrice!!) {
            viewHolder.itemView.findViewById<LinearLayout>(R.id.editLayout).isEnabled = false
            viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.editTv).text = viewHolder.itemView.context.getString(R.string.label_fixed_price_trip)
            viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.editTv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun getItemCount(): Int {
        return trips.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Does not notify the view, so the screen only refreshes after a later addTrips or deleteTrip
     * call.
     */
    fun clearTrips() {
        this.trips.clear()
    }

    fun addTrips(trips: List<Trip>) {
        this.trips.addAll(trips)
        notifyDataSetChanged()
    }

    /**
     * Removes only the first trip whose id matches: with ids a, b, a and tripId a, index 0 goes
     * and the second a stays. An unknown id leaves the list unchanged but still notifies the view.
     */
    fun deleteTrip(tripId: String) {
        var index = -1
        // return@forEachIndexed only ends this element's lambda, so the loop still visits every
        // trip, and the index == -1 check keeps the first match.
        this.trips.forEachIndexed{ _index, trip ->
            if (index == -1 && trip.id == tripId) {
                index = _index
                return@forEachIndexed
            }
        }

        if (index != -1) {
            this.trips.removeAt(index)
        }

        notifyDataSetChanged()
    }
}
