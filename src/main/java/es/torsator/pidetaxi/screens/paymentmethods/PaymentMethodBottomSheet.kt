/*
 * Shows a bottom sheet where the user picks a payment method: cash, credit in taxi, a saved credit
 * card, a PayPal account or a subscriber account. newInstance packs every input as a string into
 * the arguments Bundle, and the presenter reads and parses these values back out. onResume runs
 * init and getAppSettings each time, which rebuild the adapters, checkmarks, visibilities and
 * click listeners from the arguments and the presenter's lists. Each pick is reported to the host
 * Context through OnPaymentMethodSelection and then the sheet dismisses itself, which also fires
 * the dismissed callback. Subscriber accounts are filtered by company id in onCreate, and
 * updateSubscriberData can replace them before the next resume.
 */
package es.torsator.pidetaxi.screens.paymentmethods

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.paymentmethods.adapters.CreditCardPaymentMethodsAdapter
import es.torsator.pidetaxi.screens.paymentmethods.adapters.PayPalPaymentMethodsAdapter
import es.torsator.pidetaxi.screens.paymentmethods.adapters.SubscriberAccountsPaymentMethodsAdapter
import es.torsator.pidetaxi.screens.paymentmethods.presenter.PaymentMethodPresenter
import es.torsator.pidetaxi.screens.payments.app_payment_methods.listing.AppPaymentMethodsActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.extensions.navigateTo
import es.torsator.pidetaxi.utils.extensions.visible

class PaymentMethodBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set only in onAttach when the host context implements the interface, and cleared in
     * onDetach. Every call goes through ?., so picks are dropped silently when no host listens.
     */
    private var onPaymentMethodSelection: OnPaymentMethodSelection? = null
    private var userCreditCardList: List<CreditCardInfo>? = null
    private var userPayPalAccounts: List<PayPalInfo>? = null
    /**
     * Starts empty, so the subscriber adapter gets an empty list when no company id was given. It
     * is replaced only when a company id is present.
     */
    private var userSubscriberAccounts: List<SubscriberDataAccount> = ArrayList()
    private var selectedCreditCard: CreditCardInfo? = null
    private var selectedPayPal: PayPalInfo? = null
    private var selectedSubscriberAccount: SubscriberDataAccount? = null
    private lateinit var creditCardPaymentMethodsAdapter: CreditCardPaymentMethodsAdapter
    private lateinit var payPalPaymentMethodsAdapter: PayPalPaymentMethodsAdapter
    private lateinit var subscriberAccountsPaymentMethodsAdapter: SubscriberAccountsPaymentMethodsAdapter
    private val presenter: PaymentMethodPresenter = PaymentMethodPresenter()
    /**
     * Keeps its earlier value when the presenter finds no supported methods in the arguments.
     */
    private var paymentMethods: List<PaymentMethod> = ArrayList()
    private var companyId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheet)

        arguments?.let { bundle ->
            companyId = bundle.getString(ARG_COMPANY_ID)
        }

        // Runs before the view exists, so it may touch only the arguments and fields, not views.
        getSubscriberData()
    }

    /**
     * Hides the add-payment link when the presenter's filter leaves no app-settings payment
     * method. Nothing happens when the settings or their method list are null. It needs the view,
     * so it runs from onResume after init.
     */
    fun getAppSettings() {
        LocalStorage.getAppSettingsFromStorage()?.let { settings ->
            settings.paymentMethods?.let { supportedPayments ->
                if (presenter.filterPaymentMethods(supportedPayments).isEmpty())
                    // Nothing in this class sets the link back to visible, so once hidden it stays
                    // hidden for the life of this view.
                    requireView().findViewById<PideTaxiTextView>(R.id.addPaymentMethodTv).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume, so subscriber data passed in through updateSubscriberData shows
        // up the next time the sheet resumes.
        init()
        getAppSettings()
    }

    private fun getSubscriberData() {
        val subscriberInfoList: List<SubscriberDataAccount> =
            presenter.getSubscriberInfoListFromBundle(arguments)

        // The !! on the field is backed by the null check just above.
        if (companyId != null)
            userSubscriberAccounts =
                presenter.getUserActivatedSubscriberAccounts(subscriberInfoList, companyId!!)
    }

    /**
     * Replaces the company and the subscriber source list. With a null companyId, the old account
     * list is kept even though the company id is cleared. The adapter picks up the new list only
     * at the next init.
     */
    fun updateSubscriberData(companyId: String?, subscriberInfoList: List<SubscriberDataAccount>) {
        this.companyId = companyId

        if (companyId != null)
            userSubscriberAccounts =
                presenter.getUserActivatedSubscriberAccounts(subscriberInfoList, companyId)
    }

    /**
     * initSelectedPaymentType must run before the three adapter inits, because they pass the
     * selected card, PayPal and subscriber values into the adapter constructors.
     */
    private fun init() {
        initListeners()
        initSelectedPaymentType()
        initCreditCardsAdapter()
        initPayPalAccountsAdapter()
        initSubscriberAccountsAdapter()
        initPaymentMethods()
        handleCashPaymentSelection()
        handleCreditInTaxiPaymentSelection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_payment_method, container, false)
    }

    private fun initListeners() {
        // Opens the app payment methods screen and closes this sheet, which also triggers the
        // dismissed callback in onDismiss.
        requireView().findViewById<PideTaxiTextView>(R.id.addPaymentMethodTv).setOnClickListener {
            navigateTo(this, AppPaymentMethodsActivity::class.java)
            dismiss()
        }
    }

    private fun initPaymentMethods() {
        // A null result from the presenter leaves paymentMethods as it was.
        presenter.getSupportedPaymentMethodsFromBundle(arguments)?.let { list ->
            paymentMethods = list
        }

        // Each check can only make a section visible and never hides one, so a section shown once
        // stays shown for the life of this view.
        paymentMethods.let { methods ->
            if (presenter.isCashSupported(methods))
                requireView().findViewById<PideTaxiTextView>(R.id.paymentCashTv).visible()

            if (presenter.isCreditInTaxiSupported(methods))
                requireView().findViewById<PideTaxiTextView>(R.id.paymentCreditInTaxiTv).visible()

            if (presenter.isCreditCardSupported(methods))
                requireView().findViewById<RecyclerView>(R.id.creditCardPaymentMethodsRv).visible()

            if (presenter.isPayPalSupported(methods))
                requireView().findViewById<RecyclerView>(R.id.payPalPaymentMethodsRv).visible()

            if (presenter.isSubscriberSupported(methods))
                requireView().findViewById<RecyclerView>(R.id.subscriberPaymentMethodsRv).visible()
        }
    }

    private fun initSelectedPaymentType() {
        val selectedPaymentMethod = presenter.getSelectedPaymentMethodFromBundle(arguments)
        selectedCreditCard = presenter.getSelectedCreditCard(arguments)
        selectedPayPal = presenter.getSelectedPayPal(arguments)
        selectedSubscriberAccount = presenter.getSelectedSubscriber(arguments)

        // Only cash and credit in taxi get a checkmark here. A selected card, PayPal account or
        // subscriber is handed to its adapter instead. If neither string matches, no icon is
        // changed.
        if (selectedPaymentMethod == PaymentType.CASH.type)
            requireView().findViewById<ImageView>(R.id.selectedCashIconIv).visible()
        else if (selectedPaymentMethod == PaymentType.CREDIT_IN_TAXI.type)
            requireView().findViewById<ImageView>(R.id.selectedCreditInTaxiIconIv).visible()
    }

    private fun initCreditCardsAdapter() {
        // The !! requires the presenter to return a non-null list.
        userCreditCardList = presenter.getUserCreditCardList()
        creditCardPaymentMethodsAdapter =
            CreditCardPaymentMethodsAdapter(
                userCreditCardList!!,
                onSelectCCActionListener, selectedCreditCard
            )

        // The layout manager and adapter are replaced on every resume, so each list always shows
        // the latest data.
        requireView().findViewById<RecyclerView>(R.id.creditCardPaymentMethodsRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = creditCardPaymentMethodsAdapter
        }
    }

    private fun initPayPalAccountsAdapter() {
        userPayPalAccounts = presenter.getUserPayPalAccounts()
        payPalPaymentMethodsAdapter =
            PayPalPaymentMethodsAdapter(
                userPayPalAccounts!!,
                onSelectPayPalActionListener, selectedPayPal
            )

        requireView().findViewById<RecyclerView>(R.id.payPalPaymentMethodsRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = payPalPaymentMethodsAdapter
        }
    }

    private fun initSubscriberAccountsAdapter() {
        subscriberAccountsPaymentMethodsAdapter = SubscriberAccountsPaymentMethodsAdapter(
            userSubscriberAccounts,
            onSelectSubscriberActionListener, selectedSubscriberAccount
        )

        requireView().findViewById<RecyclerView>(R.id.subscriberPaymentMethodsRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = subscriberAccountsPaymentMethodsAdapter
        }
    }

    private fun handleCashPaymentSelection() {
        requireView().findViewById<PideTaxiTextView>(R.id.paymentCashTv).setOnClickListener {
            // Cash carries no account data, so only the type is sent before closing.
            onPaymentMethodSelection?.onPaymentMethodSelected(PaymentType.CASH)
            dismiss()
        }
    }

    private fun handleCreditInTaxiPaymentSelection() {
        requireView().findViewById<PideTaxiTextView>(R.id.paymentCreditInTaxiTv)
            .setOnClickListener {
                onPaymentMethodSelection?.onPaymentMethodSelected(PaymentType.CREDIT_IN_TAXI)
                dismiss()
            }
    }

    /**
     * actionType is ignored, so any action raised by a card row counts as selecting that card. The
     * card goes in the second argument slot.
     */
    private val onSelectCCActionListener = object : OnActionListener<CreditCardInfo> {
        override fun onAction(data: CreditCardInfo, actionType: String) {
            onPaymentMethodSelection?.onPaymentMethodSelected(PaymentType.CREDIT_CARD, data)
            dismiss()
        }
    }

    private val onSelectPayPalActionListener = object : OnActionListener<PayPalInfo> {
        override fun onAction(data: PayPalInfo, actionType: String) {
            // The PayPal account goes in the third slot, with the card slot null.
            onPaymentMethodSelection?.onPaymentMethodSelected(PaymentType.PAY_PAL, null, data)
            dismiss()
        }
    }

    private val onSelectSubscriberActionListener = object : OnActionListener<SubscriberDataAccount> {
        override fun onAction(data: SubscriberDataAccount, actionType: String) {
            // The subscriber goes in the fourth slot, with the card and PayPal slots null.
            onPaymentMethodSelection?.onPaymentMethodSelected(
                PaymentType.SUBSCRIBER,
                null,
                null,
                data
            )
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the host context is checked for the interface; a parent fragment is never used as
        // the listener.
        if (context is OnPaymentMethodSelection)
            onPaymentMethodSelection = context
    }

    override fun onDetach() {
        super.onDetach()
        onPaymentMethodSelection = null
    }

    /**
     * Fires on every dismissal, including the one that follows a pick, so the host receives the
     * dismissed call after the selection call.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onPaymentMethodSelection?.onPaymentBottomSheetDismissed()
    }

    /**
     * These keys are written by newInstance and read back from the same arguments by this class
     * and its presenter.
     */
    companion object {
        const val ARG_SUPPORTED_PAYMENT_METHODS: String = "paymentMethods"
        const val ARG_SELECTED_PAYMENT_METHOD: String = "selectedPaymentMethod"
        const val ARG_SELECTED_CREDIT_CARD: String = "selectedCreditCard"
        const val ARG_SELECTED_PAY_PAL: String = "selectedPayPal"
        const val ARG_SELECTED_SUBSCRIBER: String = "selectedSubscriber"
        const val ARG_SUBSCRIBER_INFO_LIST: String = "subscriberInfoList"
        const val ARG_COMPANY_ID: String = "companyId"

        /**
         * Every value is passed as a string and parsed later by the presenter. Null optional
         * values are stored as null entries.
         */
        fun newInstance(
            supportedPaymentMethodsString: String,
            selectedPaymentMethod: String? = null,
            selectedCreditCardString: String? = null,
            selectedPayPalString: String? = null,
            selectedSubscriberString: String? = null,
            subscriberInfoListString: String? = null,
            companyId: String? = null
        ): PaymentMethodBottomSheet {
            val paymentMethodBottomSheet = PaymentMethodBottomSheet()
            val bundle = Bundle()
            bundle.apply {
                putString(ARG_SUPPORTED_PAYMENT_METHODS, supportedPaymentMethodsString)
                putString(ARG_SELECTED_PAYMENT_METHOD, selectedPaymentMethod)
                putString(ARG_SELECTED_CREDIT_CARD, selectedCreditCardString)
                putString(ARG_SELECTED_PAY_PAL, selectedPayPalString)
                putString(ARG_SELECTED_SUBSCRIBER, selectedSubscriberString)
                putString(ARG_SUBSCRIBER_INFO_LIST, subscriberInfoListString)
                putString(ARG_COMPANY_ID, companyId)
            }
            // The arguments must be set here, before the fragment is attached, so that onCreate
            // can read the company id.
            paymentMethodBottomSheet.arguments = bundle
            return paymentMethodBottomSheet
        }
    }
}
