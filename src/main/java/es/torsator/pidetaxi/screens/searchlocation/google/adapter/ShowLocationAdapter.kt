/*
 * Lists location suggestions in a RecyclerView and, for non-Google searches, adds one extra "more
 * info" row after them. Both addAll overloads replace the whole list and set googleSearch.
 * getItemCount uses that flag to decide whether the extra row exists, and getItemViewType marks
 * the position just past the last suggestion as type 1. Suggestion rows report taps through
 * onActionListener with an action string, and the extra row reports through
 * moreInfoActionListener.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obteria.suggest.model.SuggestItem

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.item_view_location.view.*

class ShowLocationAdapter(
    var predictions: MutableList<SuggestItem>,
    var googleSearch: Boolean,
    var onActionListener: OnActionListener<SuggestItem>,
    var moreInfoActionListener: MoreInfoActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // An empty list shows nothing, not even the extra row. Example: three suggestions give 3 rows
    // for a Google search, and 4 otherwise, with the extra row at position 3.
    override fun getItemCount(): Int {
        return if (predictions.isEmpty()) {
            0
        } else {
            if (googleSearch) {
                predictions.size
            } else {
                predictions.size + 1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is the trailing "more info" row
        return if (viewType == 1) {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_more_info,
                    parent,
                    false
                )
            MoreInfoViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_location,
                    parent,
                    false
                )
            PredictedAreaViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class, not the position, decides how a row is bound, so the extra row never
        // indexes into predictions.
        if (holder is PredictedAreaViewHolder) {
            val item = predictions[position]
            holder.inflate(item, onActionListener)
        } else if (holder is MoreInfoViewHolder) {
            holder.inflate(moreInfoActionListener)
        }

    }

    // A position equal to the list size exists only when getItemCount added the extra row, so
    // Google searches never produce type 1.
    override fun getItemViewType(position: Int): Int {
        return if (predictions.size == position) {
            1
        } else {
            0
        }
    }

    // Clearing before adding means each call replaces the shown results, and the full refresh also
    // updates whether the extra row is present.
    fun addAll(predictions: List<SuggestItem>, isGoogleSearch: Boolean) {
        this.googleSearch = isGoogleSearch
        this.predictions.clear()
        this.predictions.addAll(predictions)
        notifyDataSetChanged()
    }

    // Converting PredictedArea results into SuggestItem lets both sources share one view holder.
    // The flag is forced to true so that no extra row is added.
    fun addAll(predictions: List<PredictedArea>) {
        this.googleSearch = true
        this.predictions.clear()
        this.predictions.addAll(predictions.map {
            SuggestItem(
                it.structuredFormatting.mainText,
                it.desc,
                null,
                false,
                it.placeID,
                null
            )
        })
        notifyDataSetChanged()
    }

    class PredictedAreaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun inflate(item: SuggestItem, onActionListener: OnActionListener<SuggestItem>) {
            with(itemView) {
                tvStreet.text = item.body
                // Both branches set visibility, so a recycled view that hid the area line for an
                // earlier item shows it again when needed.
                if (item.secundaryText != null) {
                    tvArea.text = item.secundaryText
                    tvArea.visible()
                } else {
                    tvArea.gone()
                }

                // The favorite icon sends actionCreateFavorite, the same string the favorite-name
                // sheet checks to label its button, while a tap elsewhere on the row sends
                // actionDetails.
                ivFav.setOnClickListener {
                    onActionListener.onAction(item, "actionCreateFavorite")
                }
                this.setOnClickListener {
                    onActionListener.onAction(item, "actionDetails")
                }
            }
        }
    }

    class MoreInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun inflate(listener: MoreInfoActionListener) {
            with(itemView) {
                this.setOnClickListener {
                    listener.onMoreInfoActionClicked()
                }
            }
        }
    }

    // Implemented by whoever handles the extra row's tap. It receives no item because that row has
    // no data.
    interface MoreInfoActionListener {
        fun onMoreInfoActionClicked()
    }
}
