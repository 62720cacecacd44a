/*
 * Callbacks from AddNumberOfPassengersDialog: one for an accepted count, one on every stop.
 */
package es.torsator.pidetaxi.screens.main.number_of_passenger_dialog

interface OnAddNumberOfPassengersClickListener {
    fun onAddNumberOfPassengersListener(numberOfPassengers: Int)
    fun onAddNumberOfPassengersCancelledListener(numberOfPassengers: Int)
}
