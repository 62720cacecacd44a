/*
 * Only code is non-nullable; the other three must still be passed but may be null.
 */
package es.torsator.pidetaxi.entities

data class Preference (
    var name: String?,
    var code: String,
    var relatedCode: String?,
    var relatedType: String?)
