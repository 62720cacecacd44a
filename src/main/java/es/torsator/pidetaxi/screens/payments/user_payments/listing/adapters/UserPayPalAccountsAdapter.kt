package es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.utils.views.PaymentMethodDeletionDialogListener
import kotlinx.android.synthetic.main.item_paypal.view.*

/**
 * Adapter which provides data and function to be used in the Users payment method screen,
 * to show the PayPal accounts available for the user.
 */
class UserPayPalAccountsAdapter(var payPalInfoList: MutableList<PayPalInfo>,
                                var onActionListener: OnActionListener<PayPalInfo>) :
    BaseAdapter(R.layout.item_paypal) {
    // Internal variable used to store which account need to delete.
    private var payPalToBeDeleted: PayPalInfo? = null

    /**
     * Method used to return the items on the list.
     */
    override fun getItemCount(): Int = payPalInfoList.size

    /**
     * Method where we can fill the data we want to present in the Adapter.
     */
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val payPalInfo = payPalInfoList[position]

        viewHolder.itemView.payPalEmailTv.text = payPalInfo.data?.payer?.payerInfo?.email

        viewHolder.itemView.deleteIv.setOnClickListener {
            // Stored before the listener runs, so a later deletePayPalAccount call targets this
            // account.
            payPalToBeDeleted = payPalInfo
            onActionListener.onAction(payPalInfo)
        }
    }

    /**
     * Method that clear all the accounts from the list.
     */
    fun clear() {
        payPalInfoList.clear()
        notifyDataSetChanged()
    }

    /**
     * Method that adds all the accounts in a list.
     */
    fun addPayPalAccounts(payPalAccounts: List<PayPalInfo>) {
        payPalInfoList.addAll(payPalAccounts)
        notifyDataSetChanged()
    }

    /**
     * Method which deletes the selected PayPal Account from the list, and calls the dialog
     * listener method when the PayPal Account is removed.
     */
    fun deletePayPalAccount(listener: PaymentMethodDeletionDialogListener) {
        payPalToBeDeleted?.let {
            // Removal uses equals, so an equal entry elsewhere in the list may be the one removed.
            payPalInfoList.remove(it)
            listener.onClick(it.data?.payer?.payerInfo?.email.orEmpty())
        }
        notifyDataSetChanged()
    }
}
