/*
 * Binds each Language in availableLanguages to an item_language row, showing its localized name
 * and passing taps on that text to onActionListener.
 */
package es.torsator.pidetaxi.screens.profile.editprofile.languages

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Language

class LanguagesAdapter(
        var availableLanguages: ArrayList<Language>?,
        var onActionListener: OnActionListener<Language>,
        var selectedLanguage: String
) : BaseAdapter(R.layout.item_language) {


    /**
     * The count comes straight from the list size, so the list must be set before the RecyclerView
     * asks for items.
     */
    override fun getItemCount(): Int {
        return availableLanguages!!.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) =
            viewHolder.itemView.run {

                val language = availableLanguages?.get(position)!!

                val tvLanguage = findViewById<PideTaxiTextView>(R.id.tvLanguage)

                tvLanguage.text = language.localizedLanguage

                tvLanguage.setOnClickListener {
                    // Only the language is passed, so OnActionListener must supply a default value
                    // for actionType.
                    onActionListener.onAction(language)
                }
            }
}
