/*
 * Receives a picked suggestion with its action string, plus more-info taps, from the locations
 * list.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.show

import com.obteria.suggest.model.SuggestItem

interface LocationsFragmentListener {

    fun onAddressSelected(predictedArea: SuggestItem, actionType: String)

    fun onMoreInfoClicked()

}
