/*
 * Lets the user type the code sent to their subscriber email and submit it for verification, or
 * ask for the email link to be sent again. Both actions go to the presenter, which calls back
 * onSubscriberEmailVerificationSuccess or onSubscriberEmailRequestLinkSuccess. The activate button
 * stays disabled until the field holds at least 8 characters. On click, the trimmed code must also
 * be exactly 8 characters long.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.Constant
import es.torsator.pidetaxi.utils.extensions.disable
import es.torsator.pidetaxi.utils.extensions.enable
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import kotlinx.android.synthetic.main.activity_subscriber_email_activation.*

class SubscriberEmailVerificationActivity :
    BaseActivity<SubscriberEmailVerificationContract.View, SubscriberEmailVerificationPresenter>(),
    SubscriberEmailVerificationContract.View {
    override var mPresenter = SubscriberEmailVerificationPresenter()
    override var toolbarType = ToolbarType.NORMAL
    private var mBundle: Bundle? = null
    private lateinit var subscriberEmail: String

    override fun getContentLayout() = R.layout.activity_subscriber_email_activation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = bundle
        // The "subscriberEmail" string extra is required: if it is missing, the !! throws before
        // initView runs, and onClick reads this lateinit value.
        subscriberEmail = bundle?.getString("subscriberEmail")!!
        initView()
    }

    private fun initView() {
        // The button starts disabled because the text watcher only reacts to edits, so an
        // untouched empty field would otherwise leave it enabled.
        activateBtn.disable()
        addTextListenerToVerificationCodeText()
        // The activity is the click listener, and clicks on any other view fall through to
        // super.onClick.
        activateBtn.setOnClickListener(this)
        resendTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            activateBtn -> {
                // The code is trimmed but the watcher counts untrimmed length. So "1234567 "
                // enables the button, then trims to 7 characters and shows the error message.
                val inputCode  = verificationCodeEt.text.toString().trim()
                if (isValidInput(inputCode)) {
                    val request = SubscriberEmailVerificationRequest()
                    request.run {
                        // The email goes in mailToLink and the typed code goes in linkToken.
                        this.mailToLink = subscriberEmail
                        this.linkToken = inputCode
                    }
                    mPresenter.verifySubscriberEmailActivationCode(request)
                } else {
                    showMessage(R.string.error_subscriber_email_invalid_verification_code)
                }
            }
            resendTv -> {
                mPresenter.requestSubscriberEmailLink(subscriberEmail)
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    private fun isValidInput(verificationCode: String): Boolean {
        // Only a length of exactly 8 passes, so a 9-character entry enables the button but is
        // rejected here.
        return if (verificationCode.isNotEmpty() && verificationCode.length == 8) {
            true
        } else {
            false
        }
    }

    override fun onSubscriberEmailVerificationSuccess() {
        val bundle = Bundle()
        bundle.putString("subscriberEmail", subscriberEmail)
        // Success is reported to the launching activity with result code 10001 and no data intent.
        setResult(10001)
        hideKeyboard()
        finish()
        }

    // If a child screen returns PAYMENT_METHOD_ADDED_SUCCESSFULLY, that same code is passed up and
    // this screen closes. Any other result code is ignored, whatever the requestCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY -> {
                setResult(Constant.PAYMENT_METHOD_ADDED_SUCCESSFULLY)
                finish()
            }
        }
    }
    fun addTextListenerToVerificationCodeText(){
        verificationCodeEt.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This reads the field's current length rather than s, and the threshold is at
                // least 8.
                if (verificationCodeEt.text.length < 8){
                    activateBtn.disable()
                }else{
                    activateBtn.enable()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    // A successful resend only shows a message, and the screen stays open for code entry.
    override fun onSubscriberEmailRequestLinkSuccess() {
        showMessage(R.string.msg_activation_email_sent)
    }
}
