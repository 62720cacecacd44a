/*
 * Mutable holder for one payment method's name, type, id and extra text.
 */
package es.torsator.pidetaxi.screens.payments.utils

class PaymentMethodModel {
    var name: String = ""
    var type: String = ""
    var id: String = ""
    var extraInfo: String = ""
}
