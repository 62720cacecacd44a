/*
 * Backs a RecyclerView with a list of CustomParams cost centers, keeping the row action listener
 * and the selected entry with it; BaseAdapter receives the item_cost_center layout.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.CustomParams

class CostCenterAdapter(
    var costCenters: List<CustomParams>,
    var onActionListener: OnActionListener<CustomParams>,
    var selectedCostCenter: CustomParams?,
) : BaseAdapter(R.layout.item_cost_center) {

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

    }

    /**
     * One row per cost center, so an empty list shows no rows.
     */
    override fun getItemCount() = costCenters.size

}
