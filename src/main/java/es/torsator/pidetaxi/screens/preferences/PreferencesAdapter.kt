/*
 * Shows each preference as a checkbox row and keeps the checked ones in selectedPreferences, which
 * a caller may prefill before binding and read afterwards. Checking a row adds its preference once
 * and tints the row pale grey. Unchecking removes it and restores a white background.
 */
package es.torsator.pidetaxi.screens.preferences

import androidx.core.content.ContextCompat
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.entities.Preference
import kotlinx.android.synthetic.main.item_option.view.*

class PreferencesAdapter(private var preferences: List<Preference>) : BaseAdapter(R.layout.item_option) {

    // Membership goes by Preference equality, so a prefilled entry shows as checked only when it
    // equals an item in the list.
    var selectedPreferences: MutableList<Preference> = mutableListOf()

    override fun getItemCount() = preferences.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val preference = preferences[position]
        viewHolder.itemView.preferenceCb.text = preference.name
        viewHolder.itemView.preferenceCb.setOnCheckedChangeListener { _, isChecked ->
            val color = if (isChecked) {
                if (!selectedPreferences.contains(preference)) {
                    selectedPreferences.add(preference)
                }
                R.color.paleGrey
            } else {
                if (selectedPreferences.contains(preference)) {
                    selectedPreferences.remove(preference)
                }
                R.color.white
            }
            viewHolder.itemView.preferenceCb.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, color))
        }
        // The listener is attached above, so setting the box checked here also runs it. That
        // applies the pale grey tint, and the add is skipped because the item is already present.
        if (selectedPreferences.contains(preference)) {
            viewHolder.itemView.preferenceCb.isChecked = true
        }
    }
}
