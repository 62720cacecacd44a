/*
 * Mutable rating input whose stars and notes both stay null until set.
 */
package es.torsator.pidetaxi.entities

class RateRequest {
    var stars: Int? = null
    var notes: String? = null
}
