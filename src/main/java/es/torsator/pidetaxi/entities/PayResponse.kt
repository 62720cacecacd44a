/*
 * Mutable holder for a nullable challenge URL, null until something assigns it.
 */
package es.torsator.pidetaxi.entities

class PayResponse {
    var challengeUrl: String? = null
}
