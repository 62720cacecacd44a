/*
 * Supplies rows for a list of saved credit cards, each showing a brand image and background, the
 * brand name, formatted trailing digits and a delete icon. Deletion takes two steps: tapping the
 * delete icon stores that card in creditCardToBeDeleted and reports it to onActionListener, and a
 * later call to deleteCreditCard removes the stored card. clear and addCreditCards change the
 * backing list in place and redraw every row.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.utils.views.PaymentMethodDeletionDialogListener
import kotlinx.android.synthetic.main.item_credit_card.view.*

class UserCreditCardsAdapter(var userCreditCards: MutableList<CreditCardInfo>,
                             var onActionListener: OnActionListener<CreditCardInfo>) :
    BaseAdapter(R.layout.item_credit_card) {

    // Set by the delete click and read by deleteCreditCard; it is never reset to null afterwards.
    private var creditCardToBeDeleted: CreditCardInfo? = null

    override fun getItemCount(): Int = userCreditCards.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val creditCardInfo = userCreditCards[position]
        // The `!!` throws if data or cardBrand is null, so every card must carry a brand.
        val cardBrand = creditCardInfo.data?.cardBrand!!
        val imageResId = PaymentUtils.getCardBrandResId(cardBrand.replace(" ", ""))
        val background = PaymentUtils.getCardBrandBackground(cardBrand.replace(" ", ""))

        viewHolder.itemView.creditCardImageIv.setImageResource(imageResId)
        viewHolder.itemView.creditCardImageIv.setBackgroundResource(background)
        viewHolder.itemView.creditCardTypeTv.text = creditCardInfo.data?.cardBrand
        viewHolder.itemView.creditCardDigits.text = String.format(viewHolder.itemView.context.getString(R.string.format_cc), creditCardInfo.data?.cardNumberLastThreeDigits)

        viewHolder.itemView.deleteIv.setOnClickListener {
            creditCardToBeDeleted = creditCardInfo
            onActionListener.onAction(creditCardInfo)
        }
    }

    fun clear() {
        userCreditCards.clear()
        notifyDataSetChanged()
    }

    fun addCreditCards(creditCards: List<CreditCardInfo>) {
        this.userCreditCards.addAll(creditCards)
        notifyDataSetChanged()
    }

    // With no card stored, nothing is removed and the listener is not called, but the list is
    // still redrawn. The stored card stays set, so a repeated call calls the listener again with
    // the same digits.
    fun deleteCreditCard(confirmationDialogListener: PaymentMethodDeletionDialogListener) {
        creditCardToBeDeleted?.let {
            this.userCreditCards.remove(it)
            confirmationDialogListener.onClick(it.data?.cardNumberLastThreeDigits.orEmpty())
        }
        notifyDataSetChanged()
    }
}
