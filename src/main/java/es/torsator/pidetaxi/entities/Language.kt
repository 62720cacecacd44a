/*
 * Pairs a language code with its localized name; both default to empty strings.
 */
package es.torsator.pidetaxi.entities

data class Language(
    var localizedLanguage: String = "",
    var code: String = ""
)
