/*
 * Payment types, each paired with the string code that PaymentUtils compares incoming method
 * strings against.
 */
package es.torsator.pidetaxi.screens.payments.utils

enum class PaymentType(var type: String) {
    CASH("cash"),
    CREDIT_CARD("creditCard"),
    PAY_PAL("payPal"),
    CREDIT_IN_TAXI("creditCardInTaxi"),
    SUBSCRIBER("subscriber"),
    BIZUM("bizum"),
}
