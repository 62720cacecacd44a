/*
 * Bottom sheet that lets the user pick preferences and type notes, then hands both to the host.
 * newInstance stores the full list and the previous selection as JSON strings, plus the notes, in
 * the arguments. onViewCreated reads them, builds the list with the earlier selection prechecked,
 * and wires the continue button. The host receives the result only if it implements
 * OnPreferencesSelection. The sheet closes once the result is sent, or when it is dragged down to
 * collapsed.
 */
package es.torsator.pidetaxi.screens.preferences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.bottom_sheet_preferences.*

const val ARG_PREFERENCES = "preferences"
/**
 * Argument keys that newInstance writes and initPreferences reads back.
 */
const val ARG_SELECTED_PREFERENCES = "selectedPreferences"
const val ARG_NOTES = "notes"

class PreferencesBottomSheet : BottomSheetDialogFragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var preferencesAdapter: PreferencesAdapter

    private var preferences: MutableList<Preference> = mutableListOf()
    /**
     * Stays null when no selection was passed; a non-null value both prechecks rows and reveals
     * the selection labels in initAdapter.
     */
    private var selectedPreferences: MutableList<Preference>? = null
    /**
     * Replaced by the notes argument in initPreferences, which may be null.
     */
    private var notes: String? = ""

    private var onPreferencesSelection: OnPreferencesSelection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initPreferences fills the lists that initAdapter builds from, so swapping
        // them would show an empty list with nothing checked.
        initListener(view)
        initPreferences()
        initAdapter()
        continueBtn.setOnClickListener {
            // This is the adapter's own mutable list, not a copy, so the fragment field and the
            // listener share the same instance.
            val selected = preferencesAdapter.selectedPreferences
            selectedPreferences = selected
            // Notes are trimmed, so whitespace-only input arrives as an empty string. With no host
            // listener the result is dropped, but the sheet still dismisses.
            onPreferencesSelection?.onPreferencesSelected(selected, notesEt.text.toString().trim())
            dismiss()
        }
    }

    private fun initListener(view: View) {
        // Runs on every global layout of the view and forces the expanded state again each time.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // design_bottom_sheet is the Material container holding this content; the non-null
            // assertion throws if it is absent.
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With a peek height of zero, the collapsed state has no visible part, so reaching it
            // is treated below as closing the sheet.
            behavior.setPeekHeight(0)
            behavior.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener { }
                        dismiss()
                    }
                }
            })
        }
    }

    private fun initPreferences() {
        val preferencesString = arguments?.getString(ARG_PREFERENCES)
        val selectedPreferencesString = arguments?.getString(ARG_SELECTED_PREFERENCES)
        // Notes may be null when newInstance received null.
        notes = arguments?.getString(ARG_NOTES)
        // A value equal to the string "0" leaves the notes field as it is instead of showing that
        // value.
        if (notes != "0") {
            notesEt.setText(notes)
        }
        preferencesString?.let {
            // A JSON literal null parses to null, which falls back to an empty list here.
            preferences = Gson().fromJson<MutableList<Preference>>(it, object : TypeToken<MutableList<Preference>>() {}.type)
                ?: mutableListOf()
        }
        selectedPreferencesString?.let {
            // Parsed without a fallback, so selectedPreferences can still be null after this.
            selectedPreferences = Gson().fromJson(it, object: TypeToken<MutableList<Preference>>() {}.type)
        }
    }

    private fun initAdapter() {
        linearLayoutManager = LinearLayoutManager(activity)
        // Drops any preference whose name matches the CREDIT_IN_TAXI payment type; for names A,
        // that type and B, the list shows A and B.
        val preferences = preferences.filter {
            it.name != PaymentType.CREDIT_IN_TAXI.type
        }
        preferencesAdapter = PreferencesAdapter(preferences = preferences)
        preferencesRv.layoutManager = linearLayoutManager
        preferencesRv.adapter = preferencesAdapter
        selectedPreferences?.let {
            // Seeding happens before any rows bind, so onBindViewHolder finds these entries and
            // checks their boxes.
            preferencesAdapter.selectedPreferences.addAll(it)
            selectOptionsTv.visible()
            hintTv.visible()
        }
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The attaching context becomes the result receiver only when it implements the interface;
        // otherwise the callback stays null.
        if (context is OnPreferencesSelection) {
            onPreferencesSelection = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no result goes to a detached host.
        onPreferencesSelection = null
    }

    companion object {

        /**
         * selectedPrefsString and notes may be null; prefsString is parsed as a JSON list of
         * Preference.
         */
        fun newInstance(prefsString: String, selectedPrefsString: String?,
                        notes: String?) = PreferencesBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_PREFERENCES, prefsString)
                putString(ARG_SELECTED_PREFERENCES, selectedPrefsString)
                putString(ARG_NOTES, notes)
            }
        }

    }
}
