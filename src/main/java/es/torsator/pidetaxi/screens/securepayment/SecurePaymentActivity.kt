/*
 * Shows a secure payment page in a WebView and reports the outcome to the screen that opened it.
 * The page address comes from the launch data bundle under "securePaymentUrl". Success is detected
 * when the WebView's history reaches an address starting with the success prefix, or when a local
 * broadcast arrives; failure is detected only by broadcast. Each outcome shows a non-cancelable
 * dialog whose button calls navigateToPayActivity, which stores the result and finishes.
 */
package es.torsator.pidetaxi.screens.securepayment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils

class SecurePaymentActivity :
    BaseActivity<SecurePaymentContract.View, SecurePaymentPresenter>(),
    SecurePaymentContract.View {

    /**
     * The presenter is created here directly, and SecurePaymentContract declares no methods, so
     * all of this screen's behavior lives in the activity.
     */
    override var mPresenter: SecurePaymentPresenter = SecurePaymentPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    private lateinit var webView : WebView
    /**
     * A single instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private val paycometPaymentResponseBroadcastReceiver = PaycometPaymentResponseBroadcastReceiver()
    /**
     * This is matched as a prefix, so the address still counts as approval when a query string is
     * appended.
     */
    private val PAYCOMET_SUCCESS_URL = "https://www.paycomet.com/url-ok"

    override fun getContentLayout(): Int = R.layout.activity_secure_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the bundle or the key is missing, the URL is null and nothing is loaded below.
        val dataResult : Bundle? = this.getDataResult(intent)
        val paycometSecureUrl = dataResult?.getString("securePaymentUrl")
        Log.v("webViewPage", "Paycomet payment secure URL -> $paycometSecureUrl ")
        webView = findViewById<WebView>(R.id.webViewSecurePayment)

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true tells the WebView the app handled the navigation, and the URL is then
            // loaded into this same view, so links stay inside the WebView.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                if (url != null) {
                    view?.loadUrl(url)
                }
                return true
            }

            // This runs on each history change, including redirects and reloads, so reaching the
            // success address again would show the dialog a second time.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Pago aprobado: se muestra el diálogo y se devuelve el resultado
                if (url != null && url.startsWith(PAYCOMET_SUCCESS_URL)) {
                    DialogUtils.showDialogWithActionNotCancelable(this@SecurePaymentActivity,
                        getString(R.string.error_adding_paycomet_payment_success),
                        object : ConfirmationDialogListener {
                            override fun onClick() {
                                navigateToPayActivity(true)
                            }
                        })
                }

            }


        }

        if (paycometSecureUrl != null) {
            webView.loadUrl(paycometSecureUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both actions are delivered to one receiver, which tells them apart by action in
        // onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver((paycometPaymentResponseBroadcastReceiver),
            IntentFilter("es.torsator.pidetaxi.paycometPayment"))
        LocalBroadcastManager.getInstance(this).registerReceiver((paycometPaymentResponseBroadcastReceiver),
            IntentFilter("es.torsator.pidetaxi.paycometPaymentFailed"))
    }

    override fun onPause() {
        super.onPause()
        // A single unregister call removes the receiver from both filters, so no broadcast is
        // handled while the activity is paused.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(paycometPaymentResponseBroadcastReceiver)
    }

    /**
     * The receiver is inner so it can show dialogs on the activity and call navigateToPayActivity.
     */
    inner class PaycometPaymentResponseBroadcastReceiver : BroadcastReceiver() {

        /**
         * A null intent, or any other action, falls through both branches and is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "es.torsator.pidetaxi.paycometPayment") {
                DialogUtils.showDialogWithActionNotCancelable(this@SecurePaymentActivity,
                    getString(R.string.error_adding_paycomet_payment_success),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            navigateToPayActivity(true)
                        }
                    })
            } else if (intent?.action == "es.torsator.pidetaxi.paycometPaymentFailed") {
                DialogUtils.showDialogWithActionNotCancelable(this@SecurePaymentActivity,
                    getString(R.string.error_adding_paycomet_payment_failed),
                    object : ConfirmationDialogListener {
                        override fun onClick() {
                            navigateToPayActivity(false)
                        }
                    })
            }

        }
    }

    /**
     * The caller reads the boolean under "securePaymentSuccess". It is true from the success URL
     * or the approval broadcast, and false only from the failure broadcast.
     */
    fun navigateToPayActivity(paycometResponse : Boolean) {
        val data = Bundle()
        data.putBoolean("securePaymentSuccess", paycometResponse)
        setDataResult(data)
        finish()
    }
}
