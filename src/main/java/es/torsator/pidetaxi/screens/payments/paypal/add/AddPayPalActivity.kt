/*
 * Starts adding a PayPal payment method. On creation it asks a separate init-adding-payment
 * presenter to begin a PayPal payment, and on success it opens the first link of the response in
 * an embedded WebView. The screen's own presenter adds no behaviour here, so the work runs through
 * the second presenter, which must have this activity attached before its request is made.
 */
package es.torsator.pidetaxi.screens.payments.paypal.add

import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.InitAddPayPalResponse
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.init_adding_payment.InitAddingPaymentContract
import es.torsator.pidetaxi.modules.init_adding_payment.InitAddingPaymentPresenter
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import kotlinx.android.synthetic.main.activity_add_pay_pal.*

class AddPayPalActivity : BaseActivity<AddPayPalContract.View, AddPayPalPresenter>(),
    AddPayPalContract.View, InitAddingPaymentContract.View {

    override var mPresenter: AddPayPalPresenter = AddPayPalPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    private val initAddingPaymentPresenter = InitAddingPaymentPresenter()

    override fun getContentLayout() = R.layout.activity_add_pay_pal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_add_pay_pal_account)
        // Attach before the request so that the success callback has a view to reach.
        initAddingPaymentPresenter.attachView(this)
        initAddingPaymentPresenter.initAddPayPalPayment(PaymentType.PAY_PAL.type)
    }

    override fun onInitAddPaymentSuccess(initAddPayPalResponse: InitAddPayPalResponse) {
        Log.e("RESPONSE", initAddPayPalResponse.toString())

        wvAddPayPal.settings.javaScriptEnabled = true
        wvAddPayPal.settings.domStorageEnabled = true
        wvAddPayPal.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Expects at least one link in the response; an empty list throws here.
        wvAddPayPal.loadUrl(initAddPayPalResponse.links[0].href)
        wvAddPayPal.webViewClient = object : WebViewClient() {
            @Override
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets the WebView load each navigation inside itself instead of
                // handing the URL elsewhere.
                return false
            }
        }
    }
}
