/*
 * Trip kinds, each with the string value it is identified by.
 */
package es.torsator.pidetaxi.screens.payments.utils

enum class TripType(val type: String) {
    NORMAL("normal"),
    TAXI_ON_THE_FLY("taxiOnTheFly")
}
