/*
 * Shows a subscriber's cost centers in a bottom sheet and reports the chosen one. newInstance puts
 * JSON strings and a serializable communicator into the arguments. onCreate restores the
 * communicator. Each onResume has CostCenterPresenter parse the list and selection from those
 * arguments, then attaches a fresh CostCenterAdapter.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.CustomParams
import java.io.Serializable

class CostCenterBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * newInstance and the presenter repeat these keys as literal strings, so any change must
         * be made in all three places.
         */
        const val ARG_COST_CENTERS = "costCenters"
        const val ARG_COST_CENTER_COMMUNICATOR = "costCenterComm"
        const val ARG_SELECTED_COST_CENTER = "selectedCostCenter"
        const val ARG_SELECTED_SUBSCRIBER_ACCOUNT = "selectedSubscriberAccount"

        /**
         * A null list string makes the presenter return an empty list, and a null selection string
         * sends it to the default lookup.
         */
        fun newInstance(
            selectedSubscriberAccountString: String,
            costCentersString: String? = null,
            selectedCostCenterString: String? = null,
            costCenterBottomSheetCommunicator: CostCenterBottomSheetCommunicator
        ): CostCenterBottomSheet {
            return CostCenterBottomSheet().apply {
                arguments = Bundle().apply {
                    putString("costCenters", costCentersString)
                    putString("selectedCostCenter", selectedCostCenterString)
                    putString("selectedSubscriberAccount", selectedSubscriberAccountString)
                    putSerializable("costCenterComm", costCenterBottomSheetCommunicator)
                }
            }
        }
    }

    /**
     * Extends Serializable so the communicator can be stored in the arguments with
     * putSerializable.
     */
    interface CostCenterBottomSheetCommunicator : Serializable{
        fun onCostCenterSelected(subscriberCostCenter: CustomParams)
    }

    private val costCenterPresenter = CostCenterPresenter()
    private var communicator: CostCenterBottomSheetCommunicator? = null
    private var costCenters: List<CustomParams>? = null
    private var selectedCostCenter: CustomParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
        // The cast expects the communicator that newInstance stored.
        communicator = arguments?.getSerializable("costCenterComm") as CostCenterBottomSheetCommunicator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_cost_center,
            container,
            false
        )
    }

    /**
     * Runs on every resume, re-reading the arguments and rebuilding the adapter each time. The
     * list must be loaded before initAdapter, which dereferences it with !!.
     */
    override fun onResume() {
        super.onResume()
        getAllCostCentersFromArguments()
        getDefaultSelectedCostCenter()
        initAdapter()
    }

    private fun getAllCostCentersFromArguments() {
        costCenters = costCenterPresenter.getCostCentersFromArguments(arguments)
    }

    /**
     * A selection passed in the arguments wins; the default lookup runs only when none was passed.
     */
    private fun getDefaultSelectedCostCenter() {
        selectedCostCenter = costCenterPresenter.getSelectedCostCenterFromArguments(arguments)

        if (selectedCostCenter == null) {
            selectedCostCenter = costCenterPresenter.getDefaultSelectedCostCenter(arguments)
        }
    }

    private fun initAdapter() {
        view!!.findViewById<RecyclerView>(R.id.rvCostCenters).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CostCenterAdapter(costCenters!!, onActionListener, selectedCostCenter)
        }
    }

    private val onActionListener: OnActionListener<CustomParams> = object :
        OnActionListener<CustomParams> {
        // actionType is ignored, so any row action counts as a pick, is reported to the
        // communicator if there is one, and closes the sheet.
        override fun onAction(data: CustomParams, actionType: String) {
            communicator?.onCostCenterSelected(data)
            dismiss()
        }

    }

}
