package es.torsator.pidetaxi.screens.main.utils

/**
 * bookingType of a trip: booked for now or scheduled for later.
 */
enum class TripRequestType(val value: Int) {
    /**
     * The numbers, not the order of the constants, are the bookingType.
     */
    NOW(0),
    SCHEDULED(1)
}
