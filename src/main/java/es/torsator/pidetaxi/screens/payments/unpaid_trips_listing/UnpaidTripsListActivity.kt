/*
 * Shows the trips stored as unpaid and opens the pay screen for one of them. Each time the screen
 * resumes, it asks the presenter for the list and listens for local broadcasts that request a
 * refresh. Each result rebuilds the adapter and switches between the list and an empty state.
 * Listening stops on pause, so refreshes only arrive while the screen is in front.
 */
package es.torsator.pidetaxi.screens.payments.unpaid_trips_listing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.pay.PayActivity
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import kotlinx.android.synthetic.main.activity_unpaid_trips_list.*

class UnpaidTripsListActivity :
    BaseActivity<UnpaidTripsListContract.View, UnpaidTripsListPresenter>(),
    UnpaidTripsListContract.View {

    override var mPresenter = UnpaidTripsListPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    // Created lazily and then kept, so the same receiver instance is registered in onResume and
    // unregistered in onPause.
    private val mTripsReceiver by lazy {
        UnpaidTripsReceiver()
    }

    private lateinit var unpaidTripsAdapter: UnpaidTripsAdapter

    private lateinit var linearLayoutManager: LinearLayoutManager

    inner class UnpaidTripsReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only this action triggers a reload, and it is also the only action the filter
            // registers.
            if (intent?.action == "es.torsator.pidetaxi.tripNeedsToBePaid") {
                mPresenter.getUnpaidTripsList()
            }
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_unpaid_trips_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_unpaid_trips)
    }

    override fun onResume() {
        super.onResume()
        // Switch back to the list view before loading, so an earlier empty state does not linger
        // while new data arrives.
        hideEmptyState()
        mPresenter.getUnpaidTripsList()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mTripsReceiver,
            IntentFilter().apply { addAction("es.torsator.pidetaxi.tripNeedsToBePaid") })
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTripsReceiver)
    }

    override fun showUnpaidTripsList(userUnpaidTrips: List<TrackingInfo>) {
        // A new adapter is built for every result rather than updating the old one.
        unpaidTripsAdapter = UnpaidTripsAdapter(userUnpaidTrips, onActionListener)
        linearLayoutManager = LinearLayoutManager(this)
        unpaidTripsRv.layoutManager = linearLayoutManager
        unpaidTripsRv.adapter = unpaidTripsAdapter

        // An empty list shows the empty state, and one or more trips shows the list.
        if (userUnpaidTrips.size > 0) {
            hideEmptyState()

        } else {
            showEmptyStateView()
        }
    }

    private val onActionListener = object : OnActionListener<TrackingInfo> {
        override fun onAction(data: TrackingInfo, actionType: String) {
            when (actionType) {
                "actionPay" -> {
                    // If the trip has no id, the extras map stays empty and the pay screen gets no
                    // tripId.
                    navigateToWithIntentExtras(
                        PayActivity::class.java,
                        HashMap<String, String>().apply { data.tripId?.let { put("tripId", it) } }
                    )
                }
            }
        }
    }

    override fun showEmptyStateView() {
        unpaidTripsRv.gone()
        layoutEmptyState.visible()
        tvEmptyLabel.setText(R.string.empty_unpaid_trips)
    }

    override fun hideEmptyState() {
        layoutEmptyState.gone()
        unpaidTripsRv.visible()
    }
}
