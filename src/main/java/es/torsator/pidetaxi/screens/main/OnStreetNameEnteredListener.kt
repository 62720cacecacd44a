/*
 * Callback for a street name entered for a given address type.
 */
package es.torsator.pidetaxi.screens.main

interface OnStreetNameEnteredListener {

    fun onStreetNameEntered(name: String, argAddressType: String)
}
