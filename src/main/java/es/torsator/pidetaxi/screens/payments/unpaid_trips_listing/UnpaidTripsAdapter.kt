/*
 * Binds a list of trips to rows, and a shared trip utility fills each row. Tapping a row shows or
 * hides its action layout. Tapping the pay area inside it reports that row's trip to the listener
 * with the action "actionPay".
 */
package es.torsator.pidetaxi.screens.payments.unpaid_trips_listing

import android.view.View
import android.widget.LinearLayout
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.screens.trips.utils.TripUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.item_trip_unpaid.view.*

class UnpaidTripsAdapter(
    var trackingInfoList: List<TrackingInfo>,
    var actionListener: OnActionListener<TrackingInfo>
) : BaseAdapter(R.layout.item_trip_unpaid) {

    // Each position has its own view type, so a holder is only reused for the same row and a
    // toggled action layout stays with that row.
    override fun getItemViewType(position: Int): Int = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount() = trackingInfoList.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val trackingInfo = trackingInfoList[position]
        with(viewHolder.itemView) {
            TripUtils.updateTrackingInfoInfo(this, trackingInfo, viewHolder.itemView.context)
            setOnClickListener {
                // A hidden action layout is shown, and any other visibility state hides it.
                if (viewHolder.itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility == View.GONE) {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.actionLayout).visible()
                } else {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.actionLayout).gone()
                }
            }

            payLayout.setOnClickListener {
                actionListener.onAction(trackingInfo, "actionPay")
            }

        }

    }
}
