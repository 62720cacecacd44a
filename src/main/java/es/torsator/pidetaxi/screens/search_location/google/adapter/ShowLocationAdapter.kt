/*
 * Shows place predictions as a list, one row per PredictedArea, with its desc text in the street
 * label. Taps go to the OnActionListener with an action string: the favorite icon sends
 * "actionCreateFavorite" and a tap on the rest of the row sends "actionDetails". addAll replaces
 * the whole backing list with the given items and asks the list to redraw every row.
 */
package es.torsator.pidetaxi.screens.search_location.google.adapter

import android.widget.ImageView
import android.widget.TextView
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.PredictedArea

class ShowLocationAdapter(
        var predictions: MutableList<PredictedArea>,
        var onActionListener: OnActionListener<PredictedArea>
) : BaseAdapter(R.layout.item_view_location) {

    override fun getItemCount(): Int {
        return predictions.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        0.run {
            val predictedArea = predictions.get(position)

            viewHolder.itemView.findViewById<TextView>(R.id.tvStreet).run {
                text = predictedArea.desc
            }

            // Both click listeners are set again on every bind, so a recycled row always reports
            // the item now at its position.
            viewHolder.itemView.findViewById<ImageView>(R.id.ivFav).setOnClickListener {
                onActionListener.onAction(predictedArea, "actionCreateFavorite")
            }
            viewHolder.itemView.setOnClickListener {
                onActionListener.onAction(predictedArea, "actionDetails")
            }

        }
    }

    fun addAll(predictions: List<PredictedArea>) {
        this.predictions.clear()
        this.predictions.addAll(predictions)
        notifyDataSetChanged()
    }
}
