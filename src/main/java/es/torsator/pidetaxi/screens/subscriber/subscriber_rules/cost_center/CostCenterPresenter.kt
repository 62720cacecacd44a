/*
 * Rebuilds CustomParams objects with Gson from the JSON strings in the cost center sheet's
 * arguments. A missing Bundle or key yields an empty list or null rather than an error.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class CostCenterPresenter {
    /**
     * For example, a "costCenters" value of "[{...},{...}]" gives two entries, while an absent key
     * gives a new empty ArrayList.
     */
    fun getCostCentersFromArguments(arguments: Bundle?): MutableList<CustomParams> {
        val costCenters: MutableList<CustomParams>

        val costCentersString = arguments?.getString("costCenters")

        if(costCentersString != null) {
            // The TypeToken keeps the generic element type, which Gson needs to build CustomParams
            // elements instead of generic maps.
            val objectType = object : TypeToken<List<CustomParams>>() {}.type
            costCenters = Gson().fromJson(costCentersString, objectType)
        }else {
            costCenters = ArrayList()
        }

        return costCenters
    }

    /**
     * Returns null when the key is absent; otherwise returns one CustomParams parsed from the
     * string.
     */
    fun getSelectedCostCenterFromArguments(arguments: Bundle?): CustomParams? {
        var selectedCostCenter: CustomParams? = null

        val selectedCostCenterString = arguments?.getString("selectedCostCenter")

        if(selectedCostCenterString != null) {
            selectedCostCenter = Gson().fromJson(selectedCostCenterString, CustomParams::class.java)
        }

        return selectedCostCenter
    }

    fun getDefaultSelectedCostCenter(arguments: Bundle?): CustomParams? {
        getCostCentersFromArguments(arguments)
        val selectedSubscriberAccountString = arguments?.getString("selectedSubscriberAccount")

        val selectedSubscriberAccount = if(selectedSubscriberAccountString != null) {
            Gson().fromJson(selectedSubscriberAccountString, SubscriberDataAccount::class.java)
        }else {
            null
        }

        selectedSubscriberAccount?.customParams
        return null
    }
}
