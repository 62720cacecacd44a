/*
 * Holds one trip update: a success flag, the trip's id and its details.
 */
package es.torsator.pidetaxi.entities

data class TripUpdatePushMessage(
    var success: Boolean,
    var tripId: String,
    var trip: TripDetails,
)
