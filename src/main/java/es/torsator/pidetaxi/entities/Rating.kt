/*
 * Holds a single star rating as a Float, so fractional values fit.
 */
package es.torsator.pidetaxi.entities

data class Rating(
    var stars: Float
)
