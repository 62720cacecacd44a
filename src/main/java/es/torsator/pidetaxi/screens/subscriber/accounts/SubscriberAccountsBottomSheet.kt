/*
 * Shows a bottom sheet that lists subscriber accounts passed in as JSON strings in the fragment
 * arguments. The host activity must implement SubscriberAccountsFragmentCommunicator to receive
 * the choice. The host is picked up on attach and dropped on detach. On each resume the JSON list
 * is parsed into a new adapter, and a tapped row is passed to the host before the sheet closes.
 */
package es.torsator.pidetaxi.screens.subscriber.accounts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class SubscriberAccountsBottomSheet: BottomSheetDialogFragment() {

    private var communicator: SubscriberAccountsFragmentCommunicator? = null
    private var subscriberAccountsPresenter  = SubscriberAccountsPresenter()

    companion object {
        const val ARG_SELECTED_SUBSCRIBER_ACCOUNT = "selectedAccount"
        const val ARG_SUBSCRIBER_DATA = "subscriberData"

        // Both arguments are optional JSON strings, and a null list leaves the sheet with no
        // adapter at all.
        fun newInstance(selectedAccountString: String? = null, subscriberDataList: String? = null): SubscriberAccountsBottomSheet {
            return SubscriberAccountsBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_SELECTED_SUBSCRIBER_ACCOUNT, selectedAccountString)
                    putString(ARG_SUBSCRIBER_DATA, subscriberDataList)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_subscriber_accounts, container, false)
    }

    /**
     * Runs on every resume, so the adapter and layout manager are rebuilt from the arguments each
     * time the sheet comes back.
     */
    override fun onResume() {
        super.onResume()

        initSelectedSubscriberAccount()
        initAdapter()
    }

    private fun initSelectedSubscriberAccount() {
        val selectedAccountJson = arguments?.getString(ARG_SELECTED_SUBSCRIBER_ACCOUNT)
        if (selectedAccountJson != null) {
            val subscriberAccount = Gson().fromJson(selectedAccountJson, SubscriberDataAccount::class.java)
        }
    }

    private fun initAdapter() {
        val subscriberDataJson = arguments?.getString(ARG_SUBSCRIBER_DATA)

        if(subscriberDataJson != null) {
            // The TypeToken keeps the generic element type, which Gson needs to build
            // SubscriberDataAccount objects instead of generic maps.
            val type = object : TypeToken<List<SubscriberDataAccount>>() {}.type
            var subscriberDatumAccounts = Gson().fromJson<MutableList<SubscriberDataAccount>>(subscriberDataJson, type)

            val adapter = SubscriberAccountsAdapter(subscriberDatumAccounts, onActionListener)
            // requireView works here because onResume runs only after onCreateView has returned
            // the inflated layout.
            requireView().findViewById<RecyclerView>(R.id.rvSubscriberAccounts).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface leaves communicator null, so taps then only
        // dismiss the sheet.
        if (context is SubscriberAccountsFragmentCommunicator) {
            communicator = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        communicator = null
    }

    private val onActionListener = object : OnActionListener<SubscriberDataAccount> {
        // Notifies the host before dismissing, so the host gets the account while the sheet is
        // still attached.
        override fun onAction(dataAccount: SubscriberDataAccount, actionType: String) {
            communicator?.onSubscriberAccountSelected(dataAccount)
            dismiss()
        }
    }

    interface SubscriberAccountsFragmentCommunicator {
        fun onSubscriberAccountSelected(subscriberAccount: SubscriberDataAccount)
    }
}
