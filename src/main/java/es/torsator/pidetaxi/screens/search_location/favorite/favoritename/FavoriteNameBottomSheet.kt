/*
 * Bottom sheet that asks for a name for a favorite address and returns it, with the action type it
 * was opened with, to the hosting context. newInstance packs the address name, current name and
 * action type into the arguments. onCreate reads the action type, and initView then fills the
 * prompt, prefills the name and labels the confirm button. The listener is taken from the context
 * in onAttach and cleared in onDetach.
 */
package es.torsator.pidetaxi.screens.search_location.favorite.favoritename

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.customviews.PideTaxiTextView
import es.torsator.pidetaxi.screens.search_location.favorite.favoritename.listener.OnFavoriteNameEnteredListener

class FavoriteNameBottomSheet : BottomSheetDialogFragment() {
    /**
     * Expected to be "actionCreateFavorite" or "actionUpdateFavorite". Other values leave the
     * button label unchanged.
     */
    private var actionType: String? = null
    /**
     * This is set only when the attaching context implements the interface. Otherwise, confirming
     * closes the sheet without reporting the name.
     */
    private var onFavoriteNameEnteredListener: OnFavoriteNameEnteredListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
        actionType = arguments?.getString(ARG_ACTION_TYPE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_favorite_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        requireView().findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.addFavoriteBtn).setOnClickListener {

            val favoriteName = requireView().findViewById<EditText>(R.id.favoriteNameEt).text.toString()
            // An empty name keeps the sheet open with no feedback.
            if (favoriteName.isNotEmpty()) {
                // Because of the safe call, actionType!! is evaluated only when a listener is
                // attached. It then throws if the arguments lack ARG_ACTION_TYPE.
                onFavoriteNameEnteredListener?.onFavoriteNameEntered(favoriteName, actionType!!)
                dismiss()
            }
        }
    }

    /**
     * This runs from onViewCreated because requireView() throws before the view exists.
     */
    private fun initView() {
        arguments?.let {
            val addressName = it.getString(ARG_ADDRESS_NAME)
            if (addressName != null) {
                val addFavoriteNameMessage = String.format(
                    getString(R.string.format_add_favorite_name),
                    addressName
                )

                requireView().findViewById<PideTaxiTextView>(R.id.favoriteAddressTv).text =
                    addFavoriteNameMessage
            }
        }

        arguments?.let {
            val favoriteName = it.getString(ARG_FAVORITE_NAME)
            if (favoriteName != null) {
                // Empty or missing names leave the field as the layout defines it.
                if (favoriteName.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.favoriteNameEt).setText(favoriteName)
                }
            }
        }

        actionType?.let {
            when(it) {
                "actionCreateFavorite" -> {
                    requireView().findViewById<Button>(R.id.addFavoriteBtn).text = getString(R.string.add_favorite)
                }

                "actionUpdateFavorite" -> {
                    requireView().findViewById<Button>(R.id.addFavoriteBtn).text = getString(R.string.edit_favorite)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFavoriteNameEnteredListener) {
            onFavoriteNameEnteredListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        onFavoriteNameEnteredListener = null
    }

    companion object {
        const val ARG_ADDRESS_NAME = "addressName"
        const val ARG_FAVORITE_NAME = "favoriteName"
        const val ARG_ACTION_TYPE = "actionType"

        /**
         * All three values are non-null Strings, so a sheet built here always has an action type
         * when confirmed.
         */
        fun newInstance(addressName: String, favoriteName: String, actionType: String): FavoriteNameBottomSheet {
            val fragment = FavoriteNameBottomSheet()
            val args = Bundle().apply {
                putString(ARG_ADDRESS_NAME, addressName)
                putString(ARG_FAVORITE_NAME, favoriteName)
                putString(ARG_ACTION_TYPE, actionType)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
