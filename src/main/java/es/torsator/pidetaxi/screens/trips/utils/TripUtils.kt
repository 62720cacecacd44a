/*
 * Fills trip-related views: addresses, booking date, status text, payment method text and icon,
 * and cancel button visibility. It also builds duration strings. Status text comes from TripStatus
 * through getTripStatusValue. Payment text and icons come from PaymentUtils and depend on the
 * PaymentType string. Durations are millisecond differences truncated to whole minutes.
 */
package es.torsator.pidetaxi.screens.trips.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.payments.utils.PaymentUtils
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.utils.DateUtils
import es.torsator.pidetaxi.utils.TimeUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible

import java.util.Calendar

object TripUtils {

    /**
     * pickupAddress, bookingDate and paymentMethod are asserted with !!, so a trip missing any of
     * them throws NullPointerException. A null status clears the status text.
     */
    fun updateTripInfo(itemView: View, trip: Trip, context: Context){
        itemView.findViewById<PideTaxiTextView>(R.id.pickupAddressTv)
            .text = AddressUtils.getFormattedAddress(trip.pickupAddress!!)
        // With no destination the text is cleared, which matters when item views are recycled.
        itemView.findViewById<PideTaxiTextView>(R.id.destinationAddressTv)
            .text = trip.destinationAddress?.let { AddressUtils.getFormattedAddress(it) }

        itemView.findViewById<PideTaxiTextView>(R.id.dateTv)
            .text = DateUtils.longToString(trip.bookingDate!!.toLong(), context)

        itemView.findViewById<PideTaxiTextView>(R.id.statusTv)
            .text = trip.status?.let { itemView.context.getString(getTripStatusValue(it)) }

        updatePaymentMethod(itemView.findViewById<PideTaxiTextView>(R.id.paymentMethodTv),
            trip.paymentMethod!!, trip.paymentId)
    }

    /**
     * Unlike updateTripInfo, a missing destination leaves whatever text the view already held.
     */
    fun updateTrackingInfoInfo(itemView: View, trackingInfo: TrackingInfo, context: Context){
        itemView.findViewById<PideTaxiTextView>(R.id.pickupAddressTv)
            .text = AddressUtils.getFormattedAddress(trackingInfo.pickupAddress!!)
        trackingInfo.destinationAddress?.let {
            itemView.findViewById<PideTaxiTextView>(R.id.destinationAddressTv)
                .text = AddressUtils.getFormattedAddress(it)
        }
    }

    /**
     * A null status or any code up to 400 shows the layout. For example, 300 (on the way) shows it
     * and 500 or 600 hides it. A null layout makes both branches do nothing.
     */
    fun updateCancelButton(cancelLayout: LinearLayout?, trip: Trip) {
        if (trip.status == null || trip.status!! <= TripStatus.TAXI_ARRIVED.status) {
            cancelLayout?.visible()
        } else {
            cancelLayout?.gone()
        }
    }

    /**
     * Only the five listed types change the text. Any other string, or a credit card with a null
     * or empty paymentId, leaves the previous text untouched.
     */
    fun updatePaymentMethod(textView: TextView, paymentMethod: String, paymentId: String? = "") {
        when (paymentMethod) {
            PaymentType.CASH.type -> {
                textView.setText(PaymentUtils.getPaymentTextResId(PaymentType.CASH.type))
            }
            PaymentType.CREDIT_IN_TAXI.type -> {
                textView.setText(
                    PaymentUtils.getPaymentTextResId(PaymentType.CREDIT_IN_TAXI.type))
            }
            PaymentType.CREDIT_CARD.type -> {
                if (paymentId != null && paymentId.isNotEmpty()) {
                    val creditCardInfo = PaymentUtils.getCreditCardInfo(paymentId)
                    // The format gets the card brand and then the last digits from the stored card
                    // info for paymentId.
                    textView.text = String.format(
                        PideTaxiApp.context.getString(R.string.format_payment_method_cc_with_name),
                        creditCardInfo?.data?.cardBrand,
                        creditCardInfo?.data?.cardNumberLastThreeDigits
                    )
                }
            }
            PaymentType.PAY_PAL.type -> {
                textView.setText(PaymentUtils.getPaymentTextResId(PaymentType.PAY_PAL.type))
            }
            PaymentType.SUBSCRIBER.type -> {
                textView.setText(PaymentUtils.getPaymentTextResId(PaymentType.SUBSCRIBER.type))
            }
        }
    }

    /**
     * The generic icon for the method is set first. For a credit card with a known brand, it is
     * then replaced by the brand icon.
     */
    fun updatePaymentMethodIcon(imageView: ImageView, paymentMethod: String, paymentId: String? = "") {
        imageView.setImageResource(PaymentUtils.getPaymentIconResId(paymentMethod))

        if (paymentMethod == PaymentType.CREDIT_CARD.type) {
            if (paymentId != null && paymentId.isNotEmpty()) {
                val cardBrand = PaymentUtils.getCardBrand(paymentId)
                if (cardBrand.isNotEmpty()) {
                    imageView.setImageResource(
                        PaymentUtils.getCardBrandResId(
                            cardBrand.replace(" ", "")
                        )
                    )
                }
            }
        }
    }

    fun getTripStatusValue(status: Int): Int {
        return TripStatus.getStringResValue(status)
    }

    /**
     * eta is asserted non-null. The millisecond gap is divided by 60000 with truncation. For
     * example, a gap of 5,430,000 ms gives 90 minutes and returns "1 hrs 30 min", and 2,700,000 ms
     * gives "45 min".
     */
    fun getArrivalDuration(tripDetails: TripDetails): String {
        val arrivalDuration = ((tripDetails.eta!!.toLong() - tripDetails.pickupDate.toLong())/ 60000).toInt()
        return if (arrivalDuration >= 60) {
            "${arrivalDuration/60} hrs ${arrivalDuration%60} min"
        } else {
            "$arrivalDuration min"
        }
    }

    /**
     * Measured from the current time, so an eta in the past gives negative minutes, which fall
     * below 60 and print as, for example, "-5 min".
     */
    fun getArrivalDuration(eta: Long): String {
        val arrivalDuration = ((eta -  Calendar.getInstance().timeInMillis)/ 60000).toInt()
        return if (arrivalDuration >= 60) {
            "${arrivalDuration/60} hrs ${arrivalDuration%60} min"
        } else {
            "$arrivalDuration min"
        }
    }

    fun updateETA(textView: TextView, timeInSeconds: Int, distance: String) {
        // The distance is the first format argument and the minutes from TimeUtils the second.
        textView.text = String.format(PideTaxiApp.context.getString(R.string.format_distance_eta), distance, TimeUtils.convertTimeInSecsToMinutes(timeInSeconds))
    }
}
