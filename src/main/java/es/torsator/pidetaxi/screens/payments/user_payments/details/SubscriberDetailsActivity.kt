/*
 * Shows one subscriber payment account as read-only data. onCreate sets the toolbar title and then
 * fills the screen from a JSON string in the launch bundle under the "subscriberAccount" key. The
 * presenter takes no part in this, so all shown data comes from that bundle entry, and the caller
 * must put it there before starting the activity.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.details

import android.os.Bundle
import android.widget.EditText
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.utils.JSONUtils
import kotlinx.android.synthetic.main.activity_subscriber_details.*

class SubscriberDetailsActivity : BaseActivity<SubscriberDetailsContract.View, SubscriberDetailsPresenter>(), SubscriberDetailsContract.View {


    override fun getContentLayout() = R.layout.activity_subscriber_details

    override var mPresenter = SubscriberDetailsPresenter()

    override var toolbarType = ToolbarType.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_subscriber_details)
        updateView()
    }

    private fun updateView(){

        // If the bundle or the "subscriberAccount" key is absent, jsonObject is null and the !! on
        // the next line throws a NullPointerException.
        val jsonObject = bundle?.getString("subscriberAccount")
        val subscriberAccount = JSONUtils.fromJson(jsonObject!!, SubscriberDataAccount::class.java)

        subscriberEmailTv.text = subscriberAccount.email ?: ""
        subscriberIdTv.text = subscriberAccount.subscriberId
        subscriberUserIdTv.text = subscriberAccount.subscriberUserId
        pinEt.setText(subscriberAccount.password)
        // The PIN text is filled in but shown without the activated state or a cursor, so it reads
        // as displayed data.
        pinEt.isActivated = false
        pinEt.isCursorVisible = false
    }

}
