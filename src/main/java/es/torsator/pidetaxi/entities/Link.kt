/*
 * Immutable link record holding href, rel and method, all required at construction.
 */
package es.torsator.pidetaxi.entities

data class Link(
    val href: String,
    val rel: String,
    val method: String
)
