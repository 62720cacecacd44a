/*
 * Maps payment-method codes and card brand names to string and drawable resources, and looks up
 * the stored user's saved cards by id. Each mapping is a when over exact string matches, and an
 * unmatched value falls back to the cash or Visa resource. The card lookups read LocalStorage's
 * current user on every call, so they reflect whatever user is stored at that moment.
 */
package es.torsator.pidetaxi.screens.payments.utils

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.storage.LocalStorage

object PaymentUtils {

    fun getPaymentTextResId(paymentMethod: String): Int {
        return when (paymentMethod) {
            PaymentType.CASH.type -> R.string.cash
            PaymentType.CREDIT_CARD.type -> R.string.payment_method_credit_card
            PaymentType.CREDIT_IN_TAXI.type -> R.string.payment_method_credit_in_taxi
            PaymentType.PAY_PAL.type -> R.string.payment_method_pay_pal
            PaymentType.SUBSCRIBER.type -> R.string.payment_method_subscriber
            PaymentType.BIZUM.type -> R.string.payment_method_bizum
            else -> R.string.cash
        }
    }

    /**
     * The credit card and bizum codes have no branch here, so they show the cash icon.
     */
    fun getPaymentIconResId(paymentMethod: String): Int {
        return when (paymentMethod) {
            PaymentType.CASH.type -> R.drawable.ic_cash
            PaymentType.CREDIT_IN_TAXI.type -> R.drawable.ic_credit_in_taxi
            PaymentType.PAY_PAL.type -> R.drawable.ic_pay_pal
            PaymentType.SUBSCRIBER.type -> R.drawable.ic_subscriber
            else -> R.drawable.ic_cash
        }
    }

    /**
     * Matches the enum constant names exactly, so "MASTERCARD" matches but "mastercard" falls
     * through to the Visa default.
     */
    fun getCardBrandResId(cardBrand: String): Int {
        return when (cardBrand) {
            CardBrand.VISA.toString() -> R.drawable.ic_visa
            CardBrand.MASTERCARD.toString() -> R.drawable.ic_mastercard
            CardBrand.AMERICANEXPRESS.toString() -> R.drawable.ic_american_express
            CardBrand.JCB.toString() -> R.drawable.ic_jcb
            CardBrand.DISCOVER.toString() -> R.drawable.ic_discover
            else -> R.drawable.ic_visa
        }
    }

    fun getCardBrandBackground(cardBrand: String): Int {
        return when (cardBrand) {
            CardBrand.VISA.toString() -> R.drawable.bg_rounded_visa
            CardBrand.MASTERCARD.toString() -> R.drawable.bg_rounded_mastercard
            CardBrand.AMERICANEXPRESS.toString() -> R.drawable.bg_rounded_american_express
            CardBrand.JCB.toString() -> R.drawable.bg_rounded_jcb
            CardBrand.DISCOVER.toString() -> R.drawable.bg_rounded_discover
            else -> R.drawable.bg_rounded_visa
        }
    }

    private fun getUserCreditCards(): List<CreditCardInfo>? {
        return LocalStorage.getUser()?.creditCardsInfo
    }

    /**
     * Returns the first card whose id equals paymentId, or null when no user is stored, the user
     * has no card list, or nothing matches.
     */
    fun getCreditCardInfo(paymentId: String): CreditCardInfo? {
        getUserCreditCards()?.forEach { creditCard ->
            if (creditCard.id == paymentId) {
                return creditCard
            }
        }

        return null
    }

    /**
     * Runs the same first-match search as getCreditCardInfo and returns that card's brand, or an
     * empty string when no card matches.
     */
    fun getCardBrand(paymentId: String): String {
        getUserCreditCards()?.forEach { creditCard ->
            if (creditCard.id == paymentId) {
                return creditCard.data?.cardBrand!!
            }
        }

        return ""
    }
}
