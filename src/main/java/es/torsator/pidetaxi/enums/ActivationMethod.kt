/*
 * How an account gets activated, with the string each choice stands for.
 */
package es.torsator.pidetaxi.enums

enum class ActivationMethod(val value: String) {
    EMAIL("email"),
    SMS("sms"),
    AUTO("auto")
}
