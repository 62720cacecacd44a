/*
 * RecyclerView adapter base that inflates the same layout resource for every row into a plain
 * BaseViewHolder. Subclasses supply the binding and the item count.
 */
package es.torsator.pidetaxi.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter(var layout: Int) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView.
        return BaseViewHolder(LayoutInflater.from(viewGroup.context).inflate(this.layout, viewGroup, false))
    }

    abstract override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int)

    abstract override fun getItemCount(): Int
}
