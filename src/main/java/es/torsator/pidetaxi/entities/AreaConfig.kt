/*
 * Holds two flags: whether a trip can be booked and whether one can be scheduled.
 */
package es.torsator.pidetaxi.entities

data class AreaConfig(
    var canBookTrip: Boolean,
    var canScheduleTrip: Boolean
)
