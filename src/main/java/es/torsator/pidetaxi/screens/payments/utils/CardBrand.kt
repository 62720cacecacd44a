/*
 * Card brands whose enum names PaymentUtils matches to pick card artwork.
 */
package es.torsator.pidetaxi.screens.payments.utils

enum class CardBrand {
    VISA,
    MASTERCARD,
    AMERICANEXPRESS,
    JCB,
    DISCOVER
}
