/*
 * Shows a bottom sheet listing the user's activated subscriber accounts for one company, built
 * from the arguments set in newInstance. Calls must follow this order: onCreate reads companyId
 * and computes the account list, then onResume builds the view, click handler and adapter from
 * that list. Choosing an account reports it to the host's Communicator and dismisses the sheet.
 * updateSubscriberData recomputes the list later and toggles the empty-state layout.
 */
package es.torsator.pidetaxi.screens.taxiontheFly.subscribers_bottom_sheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.paymentmethods.presenter.PaymentMethodPresenter
import es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters.UserSubscriberAccountsAdapter
import es.torsator.pidetaxi.screens.subscriber.activate.ActivateSubscriberAccountActivity
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.navigateTo
import es.torsator.pidetaxi.utils.extensions.visible

class TOTFSubscribersBottomSheet : BottomSheetDialogFragment() {

    private var communicator: Communicator? = null

    private val paymentMethodPresenter: PaymentMethodPresenter by lazy { PaymentMethodPresenter() }
    private lateinit var subscriberAccountsAdapter: UserSubscriberAccountsAdapter

    /**
     * Assigned in onCreate before onResume reads it, and reassigned by updateSubscriberData.
     */
    private lateinit var userSubscriberAccounts: List<SubscriberDataAccount>
    private var companyId: String? = null

    /**
     * Ignores actionType, so any adapter action selects the account and closes the sheet.
     */
    private val onActionListener = object : OnActionListener<SubscriberDataAccount> {
        override fun onAction(data: SubscriberDataAccount, actionType: String) {
            communicator?.onAccountSelected(data)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_totf_subscribers, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)

        // Must be present, since getSubscriberData unwraps it with !!. newInstance always stores
        // it.
        companyId = arguments?.getString("companyId")

        getSubscriberData()
    }

    override fun onResume() {
        super.onResume()

        // Both calls run on every resume, so the adapter is rebuilt and refilled from
        // userSubscriberAccounts each time the sheet returns to the foreground.
        initViews()
        initAdapter()
    }

    private fun initViews() {
        requireView().findViewById<PideTaxiTextView>(R.id.tvAddSubscriberAccount)
            .setOnClickListener {
                navigateTo(ActivateSubscriberAccountActivity::class.java)
            }
    }

    private fun getSubscriberData() {
        val subscriberInfoList =
            paymentMethodPresenter.getSubscriberInfoListFromBundle(arguments)

        // Keeps only the accounts that PaymentMethodPresenter treats as activated for companyId.
        userSubscriberAccounts =
            paymentMethodPresenter.getUserActivatedSubscriberAccounts(
                subscriberInfoList,
                companyId!!
            )
    }

    private fun initAdapter() {
        // Starts empty and is filled by checkUserSubscriberAccountsSize before being attached to
        // the RecyclerView.
        subscriberAccountsAdapter = UserSubscriberAccountsAdapter(mutableListOf(), onActionListener, null)

        checkUserSubscriberAccountsSize()

        requireView().findViewById<RecyclerView>(R.id.rvAvailableSubscriberAccounts).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = subscriberAccountsAdapter
        }
    }

    /**
     * Shows the no-accounts layout when the list is empty. This method never hides it; only
     * updateSubscriberData does.
     */
    private fun checkUserSubscriberAccountsSize() {
        if (userSubscriberAccounts.size > 0) {
            subscriberAccountsAdapter.updateList(userSubscriberAccounts)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoAvailableSubscribers).visible()
        }
    }

    /**
     * Needs the adapter to exist, which means onResume must already have run. Otherwise the
     * lateinit adapter access throws. It uses the given companyId, not the one from the arguments.
     */
    fun updateSubscriberData(companyId: String, subscriberInfoList: List<SubscriberDataAccount>) {
        userSubscriberAccounts =
            paymentMethodPresenter.getUserActivatedSubscriberAccounts(
                subscriberInfoList,
                companyId
            )
        subscriberAccountsAdapter.updateList(userSubscriberAccounts)

        // requireView throws when the fragment has no view. That exception is caught and printed,
        // so the list still updates but the empty-state layout is left unchanged.
        try {
            if (requireView().findViewById<RelativeLayout>(R.id.rlNoAvailableSubscribers) != null) {
                if (subscriberAccountsAdapter.subscriberAccounts.size > 0) {
                    requireView().findViewById<RelativeLayout>(R.id.rlNoAvailableSubscribers).gone()
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlNoAvailableSubscribers)
                        .visible()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context is kept only if it implements Communicator. Otherwise a selection just
        // dismisses the sheet.
        if (context is Communicator) {
            communicator = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the sheet holds no reference to a detached host.
        communicator = null
    }

    companion object {
        /**
         * Stores both values as strings under "subscriberInfoList" and "companyId". The list
         * string may be null.
         */
        fun newInstance(subscriberInfoListString: String? = null, companyId: String) =
            TOTFSubscribersBottomSheet().apply {
                arguments = Bundle().apply {
                    putString("subscriberInfoList", subscriberInfoListString)
                    putString("companyId", companyId)
                }
            }
    }

    /**
     * Implemented by the hosting context to receive the account the user picks.
     */
    interface Communicator {
        fun onAccountSelected(subscriberAccount: SubscriberDataAccount)
    }
}
