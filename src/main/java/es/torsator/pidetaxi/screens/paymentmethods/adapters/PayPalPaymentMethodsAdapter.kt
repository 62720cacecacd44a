/*
 * Binds PayPal accounts into the same row layout as the card adapter. Each row shows a fixed
 * PayPal label and the payer email. The row whose id matches the selected account shows the
 * selection icon, and a tap passes that account to the listener.
 */
package es.torsator.pidetaxi.screens.paymentmethods.adapters

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.item_payment_method.view.*

class PayPalPaymentMethodsAdapter(
    var userPayPalAccounts: List<PayPalInfo>,
    var onActionListener: OnActionListener<PayPalInfo>,
    var selectedPayPal: PayPalInfo?
) : BaseAdapter(R.layout.item_payment_method) {

        override fun getItemCount(): Int {
            return userPayPalAccounts.size
        }

        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

            val payPalAccountItem = userPayPalAccounts[position]
            with(viewHolder.itemView) {
                paymentMethodNameTv.text = context.getString(R.string.payment_method_pay_pal)
                // A null at data, payer or payerInfo makes the whole chain null, so the email text
                // is set to null.
                paymentMethodDataTv.text = payPalAccountItem.data?.payer?.payerInfo?.email

                // The property is re-read with !! because a mutable property cannot be smart-cast
                // after the null check.
                if (selectedPayPal != null && payPalAccountItem.id == selectedPayPal!!.id) {
                    selectedPaymentMethodIconIv.visible()
                }

                setOnClickListener {
                    // Each row's listener carries its own account object, not a position.
                    onActionListener.onAction(payPalAccountItem)
                }

            }
        }
}
