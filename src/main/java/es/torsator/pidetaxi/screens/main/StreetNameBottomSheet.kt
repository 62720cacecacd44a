/*
 * Shows a bottom-sheet dialog that asks for a street name for one address type, which newInstance
 * stores in the arguments bundle. The host is found in onAttach: if the attaching context
 * implements OnStreetNameEnteredListener, it becomes the receiver, and onDetach clears it.
 * Pressing the add button sends a non-empty name together with the address type and closes the
 * sheet. Cancel only closes it.
 */
package es.torsator.pidetaxi.screens.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView

class StreetNameBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set only while attached, and only if the context implements the interface. Otherwise it
     * stays null.
     */
    private var onStreetNameEnteredListener: OnStreetNameEnteredListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the R.style.BottomSheet theme with no title.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_street_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after the layout is inflated, because initView reads views through requireView.
        initView()

        //Set listeners
        requireView().findViewById<Button>(R.id.cancelBtn).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.addStreetName).setOnClickListener {
            val streetName = requireView().findViewById<EditText>(R.id.streetNameEt).text.toString()

            // Empty input sends nothing and leaves the sheet open.
            if (streetName.isNotEmpty()) {
                // Throws if the arguments lack ARG_ADDRESS_TYPE, so the sheet needs to be built
                // through newInstance. If no listener is attached, the name is dropped but the
                // sheet still closes.
                onStreetNameEnteredListener?.onStreetNameEntered(streetName, arguments?.getString(ARG_ADDRESS_TYPE)!!)
                dismiss()
            }
        }
    }

    private fun initView() {
        // Only "pickupAddress" and "destinationAddress" fill the heading. Any other value leaves
        // the layout's own text.
        when (arguments?.getString(ARG_ADDRESS_TYPE)) {
            "pickupAddress" -> {
                requireView().findViewById<PideTaxiTextView>(R.id.streetNameTv).text = String.format(getString(R.string.format_please_enter_your_street_name), getString(R.string.pickup))
            }
            "destinationAddress" -> {
                requireView().findViewById<PideTaxiTextView>(R.id.streetNameTv).text = String.format(getString(R.string.format_please_enter_your_street_name), getString(R.string.destination))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, so a host that does not implement the interface
        // gets no callbacks.
        if (context is OnStreetNameEnteredListener) {
            this.onStreetNameEnteredListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        onStreetNameEnteredListener = null
    }

    companion object {

        const val ARG_ADDRESS_TYPE = "addressType"

        /**
         * Stores addressType under ARG_ADDRESS_TYPE, which both initView and the add button read
         * later.
         */
        fun newInstance(addressType: String): StreetNameBottomSheet {
            val bottomSheet = StreetNameBottomSheet()
            val bundle = Bundle()
            bundle.putString(ARG_ADDRESS_TYPE, addressType)
            bottomSheet.arguments = bundle
            return bottomSheet
        }
    }

}
