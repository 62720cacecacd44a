/*
 * Screen for activating a subscriber account with a PIN. On creation it asks the presenter to read
 * the account from the screen's bundle. A text watcher enables Continue only while the PIN passes
 * isValidPIN. Pressing Continue builds an activation request and hands it to the presenter. On
 * success the returned account is added to the stored user, and a confirmation dialog sets the
 * result and closes the screen.
 */
package es.torsator.pidetaxi.screens.subscriber.account_info

import android.os.Bundle
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.isValidPIN
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import kotlinx.android.synthetic.main.activity_subscriber_account_info.*

class SubscriberAccountInfoActivity :
    BaseActivity<SubscriberAccountInfoContract.View, SubscriberAccountInfoPresenter>(),
    SubscriberAccountInfoContract.View {

    // Written on every PIN text change and read only by isValidInput, so the button state always
    // follows the latest text.
    private var isValidPIN = false

    // Stays null when the bundle has no "subscriberAccount" JSON, and the Continue click then
    // shows the error dialog instead of sending a request.
    private var subscriberAccount: SubscriberDataAccount? = null

    override var mPresenter: SubscriberAccountInfoPresenter = SubscriberAccountInfoPresenter()

    override fun getContentLayout(): Int
        = R.layout.activity_subscriber_account_info

    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_activate_subscriber_account)
        getDataFromBundle()
        initViews()
    }

    private fun getDataFromBundle() {
        subscriberAccount = mPresenter.getSubscriberAccountFromBundle(bundle)
    }

    private fun initViews() {

        etPin.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                // The button is re-evaluated on each keystroke, so deleting a character can
                // disable it again.
                isValidPIN = text.isValidPIN()
                isValidInput()
            }
        })

        // Starts disabled because the watcher only fires on a text change, and an untouched empty
        // field must not be submitted.
        continueBtn.disable()
        continueBtn.setOnClickListener {

            val pin = etPin.text.toString()

            val item = mPresenter.createSubscriberAccountRequestModel(
                subscriberAccount,
                pin
            )

            // The request is null only when no account was read from the bundle, which is a setup
            // problem rather than a PIN problem, so a generic retry message is shown.
            when {
                item != null && pin.isNotEmpty() -> {
                    mPresenter.activateSubscriberAccount(item)
                }
                else -> {
                    showDialogWithAction(
                        message = getString(R.string.error_couldnt_proceed_please_try_again_later),
                        confirmationDialogListener = object : ConfirmationDialogListener {
                            // The listener is empty, so confirming only dismisses the dialog and
                            // the user stays on the screen.
                            override fun onClick() {}
                        })
                }
            }

        }
    }

    private fun isValidInput() {
        if (isValidPIN)
            continueBtn.enable()
        else
            continueBtn.disable()
    }

    override fun onActivateSubscriberAccountSuccess(subscriberInfo: SubscriberDataAccount) {
        // If no user is stored, the add is skipped and saveUser receives null.
        val user = LocalStorage.getUser()
        user?.subscriberData?.add(subscriberInfo)

        LocalStorage.saveUser(user)

        DialogUtils.showDialogWithAction(this, getString(R.string.msg_subscriber_account_activated_successfully), object : ConfirmationDialogListener {
            // The result is set and the screen finishes only after the user confirms the dialog,
            // not when the response arrives.
            override fun onClick() {
                setResult(Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY)
                hideKeyboard()
                finish()
            }
        })
    }
}
