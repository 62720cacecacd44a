/*
 * Shows each subscriber account as a row with its company name and reports a tapped row's account
 * to the listener given at construction, while updateList swaps the rows and redraws them.
 */
package es.torsator.pidetaxi.screens.subscriber.accounts

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class SubscriberAccountsAdapter(var subscriberAccounts: MutableList<SubscriberDataAccount>, val onActionListener: OnActionListener<SubscriberDataAccount>): BaseAdapter(R.layout.item_subscriber_account) {
    override fun getItemCount() = subscriberAccounts.size
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val subscriberAccount = subscriberAccounts[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<PideTaxiTextView>(R.id.tvSubscriberName).text = subscriberAccount.companyName

        // The lambda captures this position's account, so a tap reports the account the row was
        // bound to.
        itemView.setOnClickListener {
            onActionListener.onAction(subscriberAccount)
        }
    }

    fun updateList(userSubscriberAccounts: List<SubscriberDataAccount>) {
        // Clears the constructor's list in place, so the argument must be a different list object
        // or it is emptied as well.
        subscriberAccounts.clear()
        subscriberAccounts.addAll(userSubscriberAccounts)
        notifyDataSetChanged()
    }
}
