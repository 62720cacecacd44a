/*
 * Shows a bottom sheet that lists the supported languages and hands the tapped one to a
 * caller-supplied communicator before closing itself. The communicator travels through the
 * fragment arguments as a Serializable and is read back in onCreate; it is the only channel for
 * the result. Each onResume reloads the list from LangUtility, reads the current language and
 * builds a fresh adapter, so the view must already exist by then.
 */
package es.torsator.pidetaxi.screens.profile.editprofile.languages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import es.torsator.pidetaxi.BuildConfig
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Language
import es.torsator.pidetaxi.utils.language.LangUtility
import java.io.Serializable
import java.util.ArrayList

class LanguagesBottomSheet : BottomSheetDialogFragment() {

    private var availableLanguages: ArrayList<Language>? = null

    private var selectedLanguage: String = ""

    private var communicator: LanguagesBottomSheetCommunicator? = null

    private val languagesPresenter = LanguagesPresenter()


    companion object {

        const val ARG_LANGUAGES_COMMUNICATOR = "languagesArg"

        fun newInstance(languagesBottomSheetCommunicator: LanguagesBottomSheetCommunicator): LanguagesBottomSheet {
            val fragment = LanguagesBottomSheet()
            val args = Bundle()
            // Putting the communicator in the arguments Bundle lets the framework hand it back
            // when the fragment is recreated, which a constructor parameter would not.
            args.putSerializable(ARG_LANGUAGES_COMMUNICATOR, languagesBottomSheetCommunicator)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)

        communicator = arguments?.getSerializable(ARG_LANGUAGES_COMMUNICATOR) as LanguagesBottomSheetCommunicator
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.bottom_sheet_available_languages, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The list and the current language are loaded before initAdapter because the adapter
        // takes both at construction.
        getAllAvailableSupportedLanguages()
        getSelectedLanguage()
        initAdapter()
    }

    private fun getAllAvailableSupportedLanguages(){

        availableLanguages = LangUtility.getLocalizedLanguage(activity!!,
                BuildConfig.TRANSLATION_ARRAY
        )
    }

    private fun getSelectedLanguage(){

        selectedLanguage = LangUtility.getLang()
    }

    private fun initAdapter() = view!!.findViewById<RecyclerView>(R.id.rvLanguages).run {

        layoutManager = LinearLayoutManager(context)
        adapter = LanguagesAdapter(
                availableLanguages,
                onActionListener,
                selectedLanguage
        )
    }

    /**
     * As a property initializer, this runs when the fragment is constructed, so it is ready before
     * onResume passes it to the adapter.
     */
    private val onActionListener = object : OnActionListener<Language> {

        override fun onAction(data: Language, actionType: String) {

            communicator?.onLanguageSelected(data)

            // Dismissing after the callback closes the sheet only once the choice has been
            // delivered.
            this@LanguagesBottomSheet.dismiss()
        }
    }

    /**
     * Must be Serializable because newInstance stores it with putSerializable.
     */
    interface LanguagesBottomSheetCommunicator:Serializable {

        fun onLanguageSelected(language: Language)
    }
}
