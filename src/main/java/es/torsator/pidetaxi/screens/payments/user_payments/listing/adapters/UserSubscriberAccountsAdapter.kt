/*
 * Supplies rows for a list of subscriber accounts, each showing the email, the name and an id
 * line. Tapping a row sends the account to actionListener with "actionShow". Tapping its delete
 * icon stores the account and passes it to the optional onDeleteListener. updateList replaces the
 * whole list, and deleteSubscriberAccount removes the stored account and then reports its user
 * name to the dialog listener.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.utils.views.PaymentMethodDeletionDialogListener
import kotlinx.android.synthetic.main.item_user_subscriber_account.view.*

class UserSubscriberAccountsAdapter(var subscriberAccounts: MutableList<SubscriberDataAccount>,
                                    var actionListener: OnActionListener<SubscriberDataAccount>,
                                    var onDeleteListener: OnActionListener<SubscriberDataAccount>?) :
    BaseAdapter(R.layout.item_user_subscriber_account) {
        // Set only by the delete click. deleteSubscriberAccount reads it, and it is not cleared
        // afterwards.
        private var subscriberToBeDeleted: SubscriberDataAccount? = null

    override fun getItemCount() = subscriberAccounts.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val subscriberAccount = subscriberAccounts[position]

        viewHolder.itemView.tvSubscriberEmail.text = subscriberAccount.email
        viewHolder.itemView.tvSubscriberName.text = subscriberAccount.subscriberName
        subscriberAccount.run {
            // The id line is written only when both ids are non-null. Otherwise tvSubscriberData
            // keeps whatever text the view already had.
            if (subscriberId != null && subscriberUserId != null) {
                viewHolder.itemView.tvSubscriberData.text = String.format(
                        viewHolder.itemView.context.getString(R.string.format_subscriber_id_user_id),
                        subscriberId, subscriberUserId)
            }
        }

        viewHolder.itemView.setOnClickListener { actionListener.onAction(subscriberAccount, "actionShow") }
        viewHolder.itemView.deleteIv.setOnClickListener {
            subscriberToBeDeleted = subscriberAccount
            // When onDeleteListener is null, the account is still stored but nobody is told.
            onDeleteListener?.onAction(subscriberAccount)
        }
    }

    fun updateList(userSubscriberAccounts: List<SubscriberDataAccount>) {
        // The list is cleared first. If the argument is this same list instance, it ends up empty.
        subscriberAccounts.clear()
        subscriberAccounts.addAll(userSubscriberAccounts)
        notifyDataSetChanged()
    }

    fun deleteSubscriberAccount(listener: PaymentMethodDeletionDialogListener) {
        subscriberToBeDeleted?.let {
            subscriberAccounts.remove(it)
            // A null subscriberUserName is passed on as an empty string.
            listener.onClick(it.subscriberUserName.orEmpty())
        }
        notifyDataSetChanged()
    }
}
