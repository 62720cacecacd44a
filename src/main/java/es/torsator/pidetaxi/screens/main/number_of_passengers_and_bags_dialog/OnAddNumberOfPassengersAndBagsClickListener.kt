/*
 * Callbacks from AddNumberOfPassengersAndBagsDialog: two for accepted passenger and bag counts,
 * and two fired on every stop with the last stored values.
 */
package es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog

interface OnAddNumberOfPassengersAndBagsClickListener {
    fun onAddNumberOfPassengersListener(numberOfPassengers: Int)
    fun onAddNumberOfBagsListener(numberOfBags: Int)
    fun onAddNumberOfPassengersCancelledListener(numberOfPassengers: Int)
    fun onAddNumberOfBagsCancelledListener(numberOfBags: Int)
}
