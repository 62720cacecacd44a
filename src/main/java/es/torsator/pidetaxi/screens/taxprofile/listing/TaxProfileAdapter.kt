/*
 * Binds a mutable list of TaxData to rows that show the tax id and business name. Taps are passed
 * to an OnActionListener as "actionDetails" for the row and "actionDelete" for its delete icon. A
 * delete tap remembers the row's item, so that deleteTaxData, called later after the deletion
 * succeeds, can remove that item from the same list object and redraw.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import android.widget.ImageView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.TaxData

class TaxProfileAdapter(var taxDataList: MutableList<TaxData>,
                        var onActionListener: OnActionListener<TaxData>) : BaseAdapter(R.layout.item_tax_profile) {

    /**
     * Set only by a delete-icon tap. Calling deleteTaxData before any such tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var taxDataToBeDeleted: TaxData

    override fun getItemCount(): Int {
        return taxDataList.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val taxData = taxDataList[position]
        viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.nifTv).text = taxData.taxId
        viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.businessNameTv).text = taxData.businessName
        viewHolder.itemView.setOnClickListener {
            onActionListener.onAction(taxData, "actionDetails")
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
            taxDataToBeDeleted = taxData
            onActionListener.onAction(taxData, "actionDelete")
        }
    }

    fun deleteTaxData() {
        // Removes the first element equal to the remembered item. The list is the same object the
        // activity passed in, so the caller's list shrinks too.
        taxDataList.remove(taxDataToBeDeleted)
        notifyDataSetChanged()
    }

}
