/*
 * Renders a list of payment method strings as rows, one per entry, and passes the tapped row's
 * string to the supplied listener.
 */
package es.torsator.pidetaxi.screens.payments.app_payment_methods.listing.adapter

import android.view.View
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import kotlinx.android.synthetic.main.item_app_payment_method.view.appPaymentMethodTv

class AppPaymentMethodsAdapter(
    private val appPaymentMethods: List<String>,
    val onActionListener: OnActionListener<String>
) : BaseAdapter(R.layout.item_app_payment_method) {

	override fun getItemCount() = appPaymentMethods.size

	override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
		val paymentMethod = appPaymentMethods[position]

		with(viewHolder.itemView) {
			// The row shows a text resource that PaymentUtils picks for the method string, not the
			// raw string.
			appPaymentMethodTv.setText(PaymentUtils.getPaymentTextResId(paymentMethod))

			// Each bind replaces the click listener, so a row reports the method it was bound to
			// last.
			setOnClickListener {
				onActionListener.onAction(paymentMethod)
			}
		}
	}
}
