/*
 * Fills the shared payment-method row layout with the user's credit cards, one row per list entry.
 * Each row shows the card brand and a formatted card-number fragment. The row whose id equals the
 * selected card's id gets the selection icon, and tapping a row hands that card to the listener.
 */
package es.torsator.pidetaxi.screens.paymentmethods.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.item_payment_method.view.*

class CreditCardPaymentMethodsAdapter(
    var userCreditCardList: List<CreditCardInfo>,
    var onActionListener: OnActionListener<CreditCardInfo>,
    var selectedCreditCard: CreditCardInfo?
) : BaseAdapter(R.layout.item_payment_method) {

    override fun getItemCount(): Int {
        return userCreditCardList.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

        // getItemCount reads the same list, so a valid position always indexes an existing card.
        val creditCardItem = userCreditCardList[position]
        with(viewHolder.itemView) {
            paymentMethodNameTv.text = creditCardItem.data?.cardBrand
            paymentMethodDataTv.text = String.format(
                context.getString(R.string.format_payment_method_cc),
                creditCardItem.data?.cardNumberLastThreeDigits
            )

            // The match is by id only: selected id 7 and item id 7 show the icon even if other
            // fields differ. The !! is needed because a mutable property cannot be smart-cast
            // after the null check.
            if (selectedCreditCard != null && creditCardItem.id == selectedCreditCard!!.id) {
                selectedPaymentMethodIconIv.visible()
            }

            setOnClickListener {
                // The closure captures this position's card, so the listener gets the exact item
                // bound here.
                onActionListener.onAction(creditCardItem)
            }

        }
    }
}
