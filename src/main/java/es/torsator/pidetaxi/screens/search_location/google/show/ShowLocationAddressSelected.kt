package es.torsator.pidetaxi.screens.search_location.google.show

import es.torsator.pidetaxi.entities.PredictedArea

/**
 * Implemented by the parent screen. actionType is either "actionCreateFavorite" or
 * "actionDetails".
 */
interface ShowLocationAddressSelected {
    /**
     * Send the address selected to its parent
     *
     * @param predictedArea Google Place Object
     */
    fun onAddressSelected(predictedArea: PredictedArea?, actionType: String)
}
