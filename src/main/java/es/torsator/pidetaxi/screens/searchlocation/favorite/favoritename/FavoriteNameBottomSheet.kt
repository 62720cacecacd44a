/*
 * Shows a bottom-sheet dialog that asks the user to name a favorite address, either to create a
 * favorite or to update one. newInstance packs the address, any existing name and the action type
 * into the arguments. onCreate reads the action type, and onViewCreated fills the views from the
 * arguments and wires the buttons. A confirmed non-empty name goes, with the action type, to the
 * attaching context if that context implements OnFavoriteNameEnteredListener, and then the sheet
 * closes.
 */
package es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import kotlinx.android.synthetic.main.bottom_sheet_favorite_name.view.*

class FavoriteNameBottomSheet : BottomSheetDialogFragment() {
    // This is set only when the attaching context implements the interface, and it is cleared on
    // detach. If the host does not implement it, confirming still dismisses the sheet but reports
    // nothing.
    private var onFavoriteNameEnteredListener: OnFavoriteNameEnteredListener? = null
    private var actionType: String? = null

    companion object {
        const val ARG_ADDRESS_NAME = "addressName"
        const val ARG_FAVORITE_NAME = "favoriteName"
        const val ARG_ACTION_TYPE = "actionType"

        fun newInstance(
            addressName: String,
            favoriteName: String,
            actionType: String
        ): FavoriteNameBottomSheet {
            return FavoriteNameBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_ADDRESS_NAME, addressName)
                    putString(ARG_FAVORITE_NAME, favoriteName)
                    putString(ARG_ACTION_TYPE, actionType)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
        actionType = arguments?.getString(ARG_ACTION_TYPE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_favorite_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        requireView().cancelBtn.setOnClickListener {
            dismiss()
        }

        requireView().addFavoriteBtn.setOnClickListener {
            val favoriteName = requireView().favoriteNameEt.text.toString()
            // An empty field keeps the sheet open and does nothing, so a blank name is never
            // reported. Whitespace-only text still passes this check.
            if (favoriteName.isNotEmpty()) {
                onFavoriteNameEnteredListener?.onFavoriteNameEntered(
                    favoriteName,
                    actionType!!
                )
                dismiss()
            }
        }
    }

    private fun initView() {
        arguments?.getString(ARG_ADDRESS_NAME)?.let {
            val formatAddress = String.format(getString(R.string.format_add_favorite_name), it)
            requireView().favoriteAddressTv.text = formatAddress
        }

        arguments?.getString(ARG_FAVORITE_NAME)?.let {
            // An empty stored name leaves the field as the layout defines it, so creating a
            // favorite starts with a blank field.
            if (it.isNotEmpty()) requireView().favoriteNameEt.setText(it)
        }

        // Any other action type, or a missing one, keeps the button label from the layout.
        when (actionType) {
            "actionCreateFavorite" -> requireView().addFavoriteBtn.text = getString(R.string.add_favorite)
            "actionUpdateFavorite" -> requireView().addFavoriteBtn.text = getString(R.string.edit_favorite)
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
}
