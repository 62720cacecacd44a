/*
 * Checks an email against subscriber records, then lets the user choose among that email's
 * unactivated accounts. The email field is prefilled from the stored user, and the continue button
 * is enabled only while the text passes isValidEmail. Pressing it asks SubscriberEmailPresenter
 * whether the email exists. If it exists or is already linked, ActivateSubscriberAccountPresenter
 * looks up unactivated accounts, which open in a bottom sheet. Otherwise a verification link is
 * requested and the verification screen opens. Choosing an account opens its info screen.
 */
package es.torsator.pidetaxi.screens.subscriber.activate

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.subscriber.account_info.SubscriberAccountInfoActivity
import es.torsator.pidetaxi.screens.subscriber.accounts.SubscriberAccountsBottomSheet
import es.torsator.pidetaxi.screens.subscriber.subscriber_email.SubscriberEmailContract
import es.torsator.pidetaxi.screens.subscriber.subscriber_email.SubscriberEmailPresenter
import es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify.SubscriberEmailVerificationActivity
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.isValidEmail
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

class ActivateSubscriberAccountActivity: BaseActivity<ActivateSubscriberAccountContract.View, ActivateSubscriberAccountPresenter>(), ActivateSubscriberAccountContract.View, SubscriberAccountsBottomSheet.SubscriberAccountsFragmentCommunicator, SubscriberEmailContract.View {

    /**
     * Set when the sheet reports a choice, and serialized back into the sheet the next time it
     * opens.
     */
    private var selectedSubscriberAccount: SubscriberDataAccount? = null

    /**
     * Starts as the stored user's email and is replaced by the field's text when continue is
     * pressed. Every presenter call and the verification bundle read it.
     */
    private var subscriberEmail: String? = null
    private var TAG: String = "ActivateSubscriberAccountActivity"
    private var subscriberEmailPresenter = SubscriberEmailPresenter()
    private var isValidEmail: Boolean = true

    override var mPresenter = ActivateSubscriberAccountPresenter()
    override var toolbarType = ToolbarType.NORMAL

    override fun getContentLayout() = R.layout.activity_activate_subscriber_account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.title_activate_subscriber_account)

        initViews()

        // Runs after initViews has attached the text watcher, so this second setText reaches the
        // watcher, unlike the first one.
        updateUI()
    }

    private fun initViews() {
        val user = LocalStorage.getUser()

        subscriberEmail = user?.email.toString()
        // Set before the watcher is attached, so this first fill does not run the validation.
        findViewById<EditText>(R.id.etSubscriberEmail).setText(subscriberEmail)
        subscriberEmailPresenter.attachView(this)

        findViewById<EditText>(R.id.etSubscriberEmail).addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                isValidEmail = text.isValidEmail()

                isValidInput()
            }
        })

        // Disabled after the watcher is attached, so only a later text change can enable it.
        findViewById<AppCompatButton>(R.id.continueBtn).disable()

        findViewById<AppCompatButton>(R.id.continueBtn).setOnClickListener {
            val email = findViewById<EditText>(R.id.etSubscriberEmail).text.toString()

            // Stored before the check so the presenter callbacks act on the text that was actually
            // submitted.
            subscriberEmail = email
            // Empty text makes no request.
            if (email.isNotEmpty()) {
                checkSubscriberEmail(email)
            }
        }
    }

    private fun isValidInput() {
        if(isValidEmail) findViewById<AppCompatButton>(R.id.continueBtn).enable() else findViewById<AppCompatButton>(R.id.continueBtn).disable()
    }

    private fun checkSubscriberEmail(subscriberEmail: String) {
        subscriberEmailPresenter.checkSubscriberUserEmails(subscriberEmail)
    }

    private fun updateUI() {
        findViewById<EditText>(R.id.etSubscriberEmail).setText(subscriberEmail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on the result code alone and ignores the request code, so both child screens
        // started with 1011 share these cases.
        when (resultCode) {
            // Passes the payment result up to this activity's caller and closes this screen.
            Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY -> {
                setResult(Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY)
                finish()
            }

            // Result code 10001 reloads the unactivated accounts for the current email.
            10001 -> {
                subscriberEmail?.let {
                    mPresenter.getUnActivatedAccounts(it)
                }
            }
        }
    }

    private fun openSubscriberAccountInfo(companySelected: SubscriberDataAccount) {
        val bundle = Bundle()
        // The account travels as JSON under the key subscriberAccount, so the info screen must
        // read that key.
        bundle.putString("subscriberAccount", Gson().toJson(companySelected))
        navigateToWithResult(SubscriberAccountInfoActivity::class.java, bundle, 1011)
    }

    private fun openSubscriberAccountsBottomSheet(selectedAccountString: String?, subscriberDataList: String?) {
        SubscriberAccountsBottomSheet.newInstance(selectedAccountString, subscriberDataList)
            .show(supportFragmentManager, SubscriberAccountsBottomSheet::class.java.name)
    }

    override fun onSubscriberAccountSelected(subscriberAccount: SubscriberDataAccount) {
        selectedSubscriberAccount = subscriberAccount
        openSubscriberAccountInfo(subscriberAccount)
    }

    override fun onGettingUnactivatedSubscriberAccountsSuccessful(data: List<SubscriberDataAccount>) {
        Log.d(TAG, ">>> onGettingUnactivatedSubscriberAccountsSuccessful\ndata: $data")
        // Any earlier choice is serialized so the sheet receives it alongside the list.
        val selectedSubscriberDataAccount = if(selectedSubscriberAccount != null) Gson().toJson(selectedSubscriberAccount) else null
        val subscriberDatumAccounts = Gson().toJson(data)

        // An empty list shows a message instead of the sheet.
        if(data.size > 0) {
            openSubscriberAccountsBottomSheet(selectedSubscriberDataAccount, subscriberDatumAccounts)
        } else {
            showDialogWithAction(getString(R.string.all_subscriber_accounts_are_activated),
                object : ConfirmationDialogListener{
                    override fun onClick() {

                    }

                }
            )
        }
    }

    override fun onEmailExists() {
        subscriberEmail?.let {
            mPresenter.getUnActivatedAccounts(it)
        }
    }

    /**
     * An unknown email gets a verification link instead of the account lookup, and success then
     * opens the verification screen.
     */
    override fun onEmailDoesntExist() {
        Log.d(TAG, " >>> onEmailDoesntExist() - $subscriberEmail")
        subscriberEmail?.let {
            subscriberEmailPresenter.requestSubscriberEmailLink(it)
        }
    }

    override fun onSubscriberEmailRequestLinkSuccess() {
        navigateToWithResult(SubscriberEmailVerificationActivity::class.java, createBundle(), 1011)
    }

    /**
     * An already linked account leads to the same account lookup as an existing email.
     */
    override fun onAccountAlreadyLinked(businessError: BusinessError) {
        Log.d(TAG, ">>> onAccountAlreadyLinked $subscriberEmail -> $businessError")
        subscriberEmail?.let {
            mPresenter.getUnActivatedAccounts(it)
        }
    }

    /**
     * Packs the current email under the key subscriberEmail for the verification screen.
     */
    fun createBundle(): Bundle{
        val bundle = Bundle()

        bundle.putString("subscriberEmail", subscriberEmail)

        return bundle
    }
}
