/*
 * Lists the trip states as numeric codes and maps a raw code to a string resource. Those resources
 * feed the status label and notification bodies. Both lookups match against each constant's status
 * value. An unknown code falls back to trip_status_undefined. Several cancel-like codes share one
 * canceled label.
 */
package es.torsator.pidetaxi.screens.trips.utils

import es.torsator.pidetaxi.R

/**
 * status is a var, so changing it at runtime changes what both lookups below match.
 */
enum class TripStatus(var status: Int) {
    INTEGRATIONERROR(-2),
    PENDING(0),
    BOOKED(50),
    SEARCHING_FOR_TAXI(100),
    TAXI_SENT(200),
    TAXI_ON_WAY(300),
    TAXI_ARRIVED(400),
    CLIENT_DID_NOT_SHOW_UP(500),
    ON_BOARD(600),
    CANCELING(900),
    FINALIZED(955),
    CANCELED(956),
    DISPATCHER_CANCELED(960);

    companion object {
        /**
         * Takes a raw code, not an enum, so any Int is accepted. For example, 960 gives
         * trip_status_canceled, and 900 (CANCELING) has no branch and gives trip_status_undefined.
         */
        fun getStringResValue(status: Int): Int {
            return when (status) {
                PENDING.status -> R.string.trip_status_pending
                BOOKED.status -> R.string.trip_status_booked
                SEARCHING_FOR_TAXI.status -> R.string.trip_status_searching
                TAXI_SENT.status -> R.string.trip_status_sent
                TAXI_ON_WAY.status -> R.string.trip_status_on_way
                TAXI_ARRIVED.status -> R.string.trip_status_arrived
                CLIENT_DID_NOT_SHOW_UP.status -> R.string.trip_status_client_did_not_show_up
                ON_BOARD.status -> R.string.trip_status_on_board
                FINALIZED.status -> R.string.trip_status_finalized
                // Integration errors (-2) are shown to the user the same as a cancellation.
                CANCELED.status, DISPATCHER_CANCELED.status, INTEGRATIONERROR.status -> R.string.trip_status_canceled
                else -> R.string.trip_status_undefined
            }
        }

        /**
         * Differs from the label mapping above: 100 gives the booked-successfully notification
         * body, and 200 (TAXI_SENT) and 900 have no branch, so both give trip_status_undefined.
         */
        fun gettingNotificationBodyStringResValue(status: Int): Int {
            return when (status) {
                PENDING.status -> R.string.trip_status_pending
                BOOKED.status -> R.string.trip_status_booked
                SEARCHING_FOR_TAXI.status -> R.string.notification_booked_successfully_body
                TAXI_ON_WAY.status -> R.string.notification_taxi_on_the_way_body
                TAXI_ARRIVED.status -> R.string.notification_taxi_arrived_body
                CLIENT_DID_NOT_SHOW_UP.status -> R.string.trip_status_client_did_not_show_up
                ON_BOARD.status -> R.string.trip_status_on_board
                FINALIZED.status -> R.string.trip_status_finalized
                CANCELED.status, DISPATCHER_CANCELED.status, INTEGRATIONERROR.status -> R.string.trip_status_canceled
                else -> R.string.trip_status_undefined
            }
        }
    }

}
