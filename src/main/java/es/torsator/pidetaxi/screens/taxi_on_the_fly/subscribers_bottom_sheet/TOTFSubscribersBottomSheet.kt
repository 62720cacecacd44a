/*
 * Shows the user's activated subscriber accounts for one company in a bottom sheet dialog and
 * passes the chosen account to the host. newInstance puts the raw subscriber info string and
 * company id into the fragment arguments. onCreate reads them back and asks PaymentMethodPresenter
 * to filter the accounts. onResume builds a fresh adapter from that list. A tap on a row goes
 * through onActionListener to the Communicator and then closes the sheet. updateSubscriberData can
 * swap the list later, but only after onResume has created the adapter.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly.subscribers_bottom_sheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.SubscriberAccount
import es.torsator.pidetaxi.entities.SubscriberInfo
import es.torsator.pidetaxi.screens.paymentmethods.presenter.PaymentMethodPresenter
import es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters.UserSubscriberAccountsAdapter
import es.torsator.pidetaxi.screens.subscriber.activate.ActivateSubscriberAccountActivity
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.navigateTo
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.bottom_sheet_totf_subscribers.view.*

class TOTFSubscribersBottomSheet : BottomSheetDialogFragment() {

    // Set in onAttach only when the host context implements Communicator, and cleared in onDetach.
    // While it is null, a selection just closes the sheet.
    private var communicator: Communicator? = null

    /**
     * Companion
     */

    companion object {
        /**
         * Values go into the arguments bundle rather than fields, so they survive fragment
         * recreation and are read back in onCreate.
         */
        fun newInstance(subscriberInfoListString: String? = null,
                        companyId: String): TOTFSubscribersBottomSheet {
            val fragment = TOTFSubscribersBottomSheet()
            val bundle =
                Bundle().apply {
                    putString("subscriberInfoList", subscriberInfoListString)
                    putString("companyId", companyId)
                }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Attributes
     */

    private lateinit var userSubscriberAccounts: List<SubscriberAccount>
    // Assigned anew in initAdapter on every onResume, so updateSubscriberData must not run before
    // the first onResume.
    private lateinit var subscriberAccountsAdapter: UserSubscriberAccountsAdapter
    private val paymentMethodPresenter: PaymentMethodPresenter by lazy { PaymentMethodPresenter() }

    private var companyId: String? = null

    private val onActionListener = object : OnActionListener<SubscriberAccount> {
        // actionType is ignored, so any action on a row counts as choosing that account.
        override fun onAction(data: SubscriberAccount, actionType: String) {
            communicator?.onAccountSelected(data)
            dismiss()
        }
    }

    interface Communicator {
        fun onAccountSelected(subscriberAccount: SubscriberAccount)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_totf_subscribers, container, false)
    }

    // The account list is computed here, before any view exists, so onResume can fill the adapter.
    // If the companyId argument is missing, the companyId!! in getSubscriberData throws.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)
        companyId = arguments?.getString("companyId")
        getSubscriberData()
    }

    // Runs on every resume, so coming back from the activation screen rebuilds the list with a new
    // adapter.
    override fun onResume() {
        super.onResume()
        initViews()
        initAdapter()
    }

    private fun initViews() {
        view!!.tvAddSubscriberAccount.setOnClickListener {
            navigateTo(this, ActivateSubscriberAccountActivity::class.java)
        }
    }

    private fun getSubscriberData() {
        with(paymentMethodPresenter) {
            val data = getSubscriberInfoListFromBundle(arguments)
            // The qualified this is needed because inside with, a bare this means the presenter.
            userSubscriberAccounts = getUserActivatedSubscriberAccounts(data, this@TOTFSubscribersBottomSheet.companyId!!)
        }
    }

    private fun initAdapter() {
        // Starts empty. checkUserSubscriberAccountsSize then either fills it or shows the
        // empty-state layout.
        subscriberAccountsAdapter = UserSubscriberAccountsAdapter(arrayListOf(), onActionListener)
        checkUserSubscriberAccountsSize()
        view!!.rvAvailableSubscriberAccounts.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = subscriberAccountsAdapter
        }
    }

    private fun checkUserSubscriberAccountsSize() {
        // Only ever shows the empty-state layout and never hides it. For example, zero accounts
        // makes rlNoAvailableSubscribers visible.
        when {
            userSubscriberAccounts.size > 0 -> {
                subscriberAccountsAdapter.updateList(userSubscriberAccounts)
            }
            else -> visible(view!!.rlNoAvailableSubscribers)
        }
    }

    fun updateSubscriberData(companyId: String, subscriberInfoList: List<SubscriberInfo>) {
        userSubscriberAccounts =
            paymentMethodPresenter.getUserActivatedSubscriberAccounts(subscriberInfoList, companyId)
        subscriberAccountsAdapter.updateList(userSubscriberAccounts)
        // The view!! calls throw if the view does not exist. That exception is caught and printed,
        // and the adapter keeps the new list.
        try {
            if (subscriberAccountsAdapter.getSubscriberAccounts().isNotEmpty()) {
                gone(view!!.rlNoAvailableSubscribers)
            } else {
                visible(view!!.rlNoAvailableSubscribers)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fragment Attach
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Communicator)
            communicator = context
    }

    override fun onDetach() {
        super.onDetach()
        communicator = null
    }
}
