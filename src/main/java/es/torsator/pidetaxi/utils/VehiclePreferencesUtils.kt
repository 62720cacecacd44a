/*
 * Joins the names in a vehicle preference list into one comma-separated string, skipping null or
 * blank names; a null or empty list yields an empty string.
 */
package es.torsator.pidetaxi.utils

import es.torsator.pidetaxi.entities.Preference

object VehiclePreferencesUtils {

    fun getVehiclePreferencesCommaSeperated(vehiclePreferencesList: List<Preference>?): String {
        var vehiclePreferences = ""
        val vehiclePreferencesListSize = vehiclePreferencesList?.size ?: 0

        vehiclePreferencesList?.let {
            for (i in it.indices) {
                val individualItem = it[i]
                // The first item starts the string with no separator, and each later non-blank
                // name is appended after ", ", so ["AC", "Pets"] gives "AC, Pets".
                when (i) {
                    // A blank first name leaves the string empty, yet the next name still gets the
                    // prefix: [" ", "Pets"] gives ", Pets".
                    0 -> {
                        if (!individualItem.name.isNullOrBlank()) {
                            vehiclePreferences = individualItem.name.toString()
                        }
                    }
                    vehiclePreferencesListSize - 1 -> {
                        if (!individualItem.name.isNullOrBlank()) {
                            vehiclePreferences += ", " + individualItem.name
                        }
                    }
                    else -> {
                        if (!individualItem.name.isNullOrBlank()) {
                            vehiclePreferences += ", " + individualItem.name
                        }
                    }
                }
            }
        }

        return vehiclePreferences
    }
}
