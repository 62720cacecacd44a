/*
 * Languages the app offers, each with its two-letter code.
 */
package es.torsator.pidetaxi.enums

enum class LanguagesSupported(val type: String) {
    SPANISH("es"),
    ENGLISH("en")
}
