/*
 * A payer identified only by e-mail, which is never null here.
 */
package es.torsator.pidetaxi.entities

data class PayerInfo(
    var email: String = ""
)
