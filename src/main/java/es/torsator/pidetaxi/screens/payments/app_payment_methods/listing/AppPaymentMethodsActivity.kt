/*
 * Lists the payment methods a user can add and opens the matching add screen when a row is tapped.
 * The names come from the stored app settings, with cash left out. In onCreate the presenter loads
 * the settings and calls back into onGettingAppPaymentMethodsSuccess to build the list. onResume
 * shows a loader that stays until the user-info presenter reports success. All three add screens
 * share one request code, and any result for that code closes this screen.
 */
package es.torsator.pidetaxi.screens.payments.app_payment_methods.listing

import android.content.Intent
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.userinfo.UserInfoGeneralContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoGeneralPresenter
import es.torsator.pidetaxi.screens.payments.app_payment_methods.listing.adapter.AppPaymentMethodsAdapter
import es.torsator.pidetaxi.screens.payments.creditcard.add.AddCreditCardActivity
import es.torsator.pidetaxi.screens.payments.paypal.add.AddPayPalActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.subscriber.activate.ActivateSubscriberAccountActivity

class AppPaymentMethodsActivity : BaseActivity<AppPaymentMethodsContract.View, AppPaymentMethodsPresenter>(),
    AppPaymentMethodsContract.View, UserInfoGeneralContract.View {

    override var mPresenter = AppPaymentMethodsPresenter()
    /**
     * Created on first use in onCreate, where it is attached to this activity as its view.
     */
    private val userInfoPresenter: UserInfoGeneralPresenter by lazy { UserInfoGeneralPresenter() }
    override fun getContentLayout(): Int = R.layout.activity_app_payment_methods
    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setToolbarTitle(R.string.add_payment_method)
        userInfoPresenter.attachView(this)
        mPresenter.getAppSettings()

        // The hint is skipped only when the opener passed userPaymentsActivity as
        // comingFromScreen; with no bundle the comparison is against null, so the hint shows.
        if (bundle?.getString("comingFromScreen") != "userPaymentsActivity") {
            // LENGTH_INDEFINITE keeps the hint visible until its action button dismisses it.
            val snackbar = Snackbar
                .make(
                    findViewById<ConstraintLayout>(R.id.clContainer),
                    getString(R.string.hint_some_payment_methods),
                    Snackbar.LENGTH_INDEFINITE
                )
            snackbar.setAction(getString(R.string.btn_got_it)) {
                snackbar.dismiss()
            }
            snackbar.show()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so user info is reloaded each time; hideLoading is
        // reached only from the success callback.
        showLoading()
        userInfoPresenter.getUserInfo()
    }

    override fun onGettingAppPaymentMethodsSuccess(appPaymentMethods: List<String>) {
        updateAdapter(mPresenter.filterPaymentMethods(appPaymentMethods))
    }

    override fun onGettingUserInfoSuccess(userResponse: UserResponse) {
        hideLoading()
    }

    private fun updateAdapter(appPaymentMethods: List<String>) {
        // The layout manager and adapter are replaced on each call, so the whole list is rebuilt.
        findViewById<RecyclerView>(R.id.appPaymentsRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.appPaymentsRv).adapter = AppPaymentMethodsAdapter(appPaymentMethods, onActionListener)
    }

    private val onActionListener = object : OnActionListener<String> {
        override fun onAction(data: String, actionType: String) {
            // A row whose value matches none of these types does nothing when tapped.
            when (data) {
                PaymentType.CREDIT_CARD.type -> navigateToAddCreditCard()
                PaymentType.PAY_PAL.type -> navigateToAddPayPal()
                PaymentType.SUBSCRIBER.type -> navigateToSubscriberEmail()
            }
        }
    }

    private fun navigateToAddCreditCard() {
        navigateToWithResult(AddCreditCardActivity::class.java, 1011)
    }

    private fun navigateToAddPayPal() {
        navigateToWithResult(AddPayPalActivity::class.java, 1011)
    }

    private fun navigateToSubscriberEmail() {
        navigateToWithResult(ActivateSubscriberAccountActivity::class.java, 1011)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any return from an add screen, including backing out,
        // finishes this activity.
        if (requestCode == 1011) {
            finish()
        }
    }

}
