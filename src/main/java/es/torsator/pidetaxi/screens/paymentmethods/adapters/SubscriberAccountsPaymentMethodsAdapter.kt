/*
 * Binds subscriber accounts into the shared payment-method row. Unlike the card and PayPal
 * adapters, it also fills and reveals the type label and email views. A row counts as selected
 * only when both its subscriber id and its subscriber user id equal the selected account's, and
 * tapping it passes that account to the listener.
 */
package es.torsator.pidetaxi.screens.paymentmethods.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.item_payment_method.view.*

class SubscriberAccountsPaymentMethodsAdapter(
    var userSubscriberAccounts: List<SubscriberDataAccount>,
    var onActionListener: OnActionListener<SubscriberDataAccount>,
    var selectedSubscriberAccount: SubscriberDataAccount?
) : BaseAdapter(R.layout.item_payment_method) {

    override fun getItemCount(): Int {
        return userSubscriberAccounts.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

        val subscriberAccountItem = userSubscriberAccounts[position]
        with(viewHolder.itemView) {
            // Only this adapter sets these two views, so their visibility is made explicit here.
            paymentMethodTypeTv.text = context.getString(R.string.payment_method_subscriber)
            paymentMethodTypeTv.visible()
            paymentMethodEmailTv.visible()
            paymentMethodEmailTv.text = subscriberAccountItem.email
            paymentMethodNameTv.text = subscriberAccountItem.subscriberName
            // The format string receives the subscriber id first and the user id second, in that
            // order.
            paymentMethodDataTv.text = String.format(
                context.getString(R.string.format_subscriber_id_user_id),
                subscriberAccountItem.subscriberId,
                subscriberAccountItem.subscriberUserId
            )

            // Both ids must match. For example, the same subscriberId with a different
            // subscriberUserId does not show the icon, so several users under one subscriber stay
            // distinct.
            if (selectedSubscriberAccount != null
                && subscriberAccountItem.subscriberId == selectedSubscriberAccount!!.subscriberId
                && subscriberAccountItem.subscriberUserId == selectedSubscriberAccount!!.subscriberUserId
            ) {
                selectedPaymentMethodIconIv.visible()
            }

            setOnClickListener {
                // The lambda captures this row's account, so the listener receives the item bound
                // at this position.
                onActionListener.onAction(subscriberAccountItem)
            }
        }
    }
}
