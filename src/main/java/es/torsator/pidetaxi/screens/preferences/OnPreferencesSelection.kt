/*
 * Callback that receives the chosen preferences and the optional free-text notes.
 */
package es.torsator.pidetaxi.screens.preferences

import es.torsator.pidetaxi.entities.Preference

interface OnPreferencesSelection {

    fun onPreferencesSelected(preferences: MutableList<Preference>, notes: String?)

}
