/*
 * Shows an email field, pre-filled from the stored user, and passes the edited address to the
 * presenter when continue is pressed. The presenter answers through the view callbacks. A known
 * email opens activation. An unknown email triggers a link request: success opens verification,
 * and error 10001 shows a dialog that leads to activation. Every destination gets the email under
 * "subscriberEmail" with request code 1011. If one returns
 * Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY, this screen passes that result back and closes.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.subscriber.activate.ActivateSubscriberAccountActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify.SubscriberEmailVerificationActivity
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.isValidEmail
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

class SubscriberEmailActivity :
    BaseActivity<SubscriberEmailContract.View, SubscriberEmailPresenter>(),
    SubscriberEmailContract.View, View.OnClickListener {
    private var TAG = "SUbscriberEMailActivity"
    /**
     * Set only by the text watcher, so it stays false until the user edits the field.
     */
    private var isValidEmail = false
    /**
     * Holds the address sent to the presenter and to createBundle. It is first assigned in
     * initViews, which must run before any callback reads it.
     */
    private lateinit var subscriberEmail: String
    override var mPresenter: SubscriberEmailPresenter = SubscriberEmailPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout(): Int = R.layout.activity_subscriber_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val currentUser = LocalStorage.getUser()
        // If there is no stored user or its email is null, toString() gives the literal text
        // "null", which then fills the field.
        subscriberEmail = currentUser?.email.toString()
        findViewById<EditText>(R.id.emailEt).setText(subscriberEmail)

        findViewById<AppCompatButton>(R.id.continueBtn).setOnClickListener(this)
        // Every edit re-checks the address and enables or disables continue to match, e.g. typing
        // "a@b" then ".es" flips the button as validity changes.
        findViewById<EditText>(R.id.emailEt).addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                isValidEmail = text.isValidEmail()
                isValidInput()
            }
        })
    }

    private fun isValidInput() {
        if (isValidEmail) findViewById<AppCompatButton>(R.id.continueBtn).enable()
        else findViewById<AppCompatButton>(R.id.continueBtn).disable()
    }

    override fun onClick(view: View?) {
        when (view) {
            // The clicked view is compared with the continue button; any other view goes to the
            // base class handler.
            findViewById<AppCompatButton>(R.id.continueBtn) -> {
                // Reads the field at click time, so the presenter and every later bundle use the
                // edited text, not the pre-filled value.
                subscriberEmail = findViewById<EditText>(R.id.emailEt).text.toString()
                mPresenter.checkSubscriberUserEmails(subscriberEmail)
            }
            else -> super.onClick(view)
        }
    }

    override fun onEmailExists() {
        // All three navigations use request code 1011, and onActivityResult does not check it.
        navigateToWithResult(ActivateSubscriberAccountActivity::class.java, createBundle(), 1011)
    }

    override fun onEmailDoesntExist() {
        Log.d(TAG," >> onEmailDoesntExist -> $subscriberEmail")
        // Uses the address from the last continue click. The presenter then calls
        // onSubscriberEmailRequestLinkSuccess or onAccountAlreadyLinked, or shows an error.
        mPresenter.requestSubscriberEmailLink(subscriberEmail)
    }

    override fun onSubscriberEmailRequestLinkSuccess() {
        navigateToWithResult(SubscriberEmailVerificationActivity::class.java, createBundle(), 1011)
    }

    override fun onAccountAlreadyLinked(businessError: BusinessError) {
        Log.d(TAG, ">>>onAccountAlreadyLinked -> ${businessError.errorMessage}")
        // With a null errorMessage no dialog appears and no navigation happens.
        businessError.errorMessage?.let { message ->
            showDialogWithAction(message, object : ConfirmationDialogListener {
                override fun onClick() {
                    navigateToWithResult(
                        ActivateSubscriberAccountActivity::class.java, createBundle(), 1011
                    )
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any launched screen returning this code closes this
        // one too.
        if (resultCode == Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY) {
            setResult(Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY)
            finish()
        }
    }

    /**
     * Builds the argument bundle shared by all three destinations from the current
     * subscriberEmail.
     */
    fun createBundle() = Bundle().apply {
        putString("subscriberEmail", subscriberEmail)
    }
}
