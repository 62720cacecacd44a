/*
 * Shows past trips as an endlessly scrolling list, fetching one page at a time. A scroll listener
 * asks for the next page while no load is running and the current page is below the total.
 * getTrips bumps the page and calls the presenter, which answers through showHistoryTrips or
 * onGettingHistoryTripsFailed. Page 1 replaces the adapter's list while later pages append, and an
 * empty list shows the empty-state layout. Tapping a trip's details opens TripDetailsActivity with
 * the trip id.
 */
package es.torsator.pidetaxi.screens.trips.listing.history

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.base.RecyclerViewScrollListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.screens.trips.details.TripDetailsActivity

class HistoryTripsFragment : BaseFragment<HistoryTripsContract.View, HistoryTripsPresenter>(),
    HistoryTripsContract.View {

    override var mPresenter: HistoryTripsPresenter = HistoryTripsPresenter()
    private lateinit var linearLayoutManager: LinearLayoutManager

    var historyTripsAdapter: HistoryTripsAdapter? = null
    /**
     * Set while a page request is pending, so the scroll listener does not fire a second one.
     */
    private var isLoadingMoreTrips = false
    var pageNumber: Int = 0
    private var totalPages: Int = 0

    companion object {
        private var instance: HistoryTripsFragment? = null

        /**
         * Returns one shared fragment, created on the first call; its fields survive between uses,
         * which is why onViewCreated resets the paging state.
         */
        fun getInstance(): HistoryTripsFragment {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = HistoryTripsFragment()
                    }
                }
            }
            return instance!!
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_history_trips
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageNumber = 0
        totalPages = 0
        isLoadingMoreTrips = false
        initAdapter()
        getTrips()
    }

    private fun initAdapter() {
        val trips: MutableList<Trip> = ArrayList(0)
        historyTripsAdapter = HistoryTripsAdapter(trips, onActionListener)
        linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.historyTripsRv).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.historyTripsRv).adapter = historyTripsAdapter
        requireView().findViewById<RecyclerView>(R.id.historyTripsRv).addOnScrollListener(object :
            RecyclerViewScrollListener(linearLayoutManager) {
            override fun getTotalPageCount(): Int {
                return totalPages
            }

            override fun isLastPage(): Boolean {
                // Before the first response totalPages is 0, so page 1 already counts as last and
                // scrolling loads nothing until showHistoryTrips sets the total.
                return pageNumber >= totalPages
            }

            override fun isLoading(): Boolean {
                return isLoadingMoreTrips
            }

            override fun loadMoreItems() {
                getTrips()
            }
        })
    }

    /**
     * Increments first, so the first call after onViewCreated asks for page 1.
     */
    fun getTrips() {
        pageNumber++
        isLoadingMoreTrips = true
        mPresenter.getHistoryTrips(pageNumber)
    }

    override fun showHistoryTrips(trips: ListBaseResponse<List<Trip>>) {
        isLoadingMoreTrips = false
        // Takes the page number from the response, overriding the local counter.
        pageNumber = trips.pageNumber
        // Round up so a partially filled last page still counts
        totalPages = trips.totalCount/trips.pageSize
        if (trips.totalCount%trips.pageSize > 0) {
            totalPages++
        }
        // Page 1 is a fresh load, so the old rows are dropped before adding; later pages are
        // appended.
        if (pageNumber > 1) {
            historyTripsAdapter?.addTrips(trips.result)
        } else {
            historyTripsAdapter?.clearTrips()
            historyTripsAdapter?.addTrips(trips.result)
        }

        checkTripsListSize()
    }

    override fun onGettingHistoryTripsFailed() {
        // The failed page is asked for again on the next scroll.
        isLoadingMoreTrips = false
        pageNumber--
    }

    private val onActionListener = object : OnActionListener<Trip> {
        // Passes the trip id in the bundle under the key tripId.
        override fun onAction(data: Trip, actionType: String) {
            val intent = Bundle().apply {
                putString("tripId", data.id)
            }
            (activity as BaseActivity<*,*>).navigateTo(TripDetailsActivity::class.java, intent)
        }
    }

    /**
     * Hides the empty-state layout when the adapter holds any trip; otherwise shows it with the
     * history label.
     */
    fun checkTripsListSize() {
        historyTripsAdapter?.trips?.let { trips ->
            if (trips.size > 0) {
                requireView().findViewById<View>(R.id.layoutEmptyState).visibility = android.view.View.GONE
            } else {
                showEmptyStateView()
            }
        }
    }

    override fun showEmptyStateView() {
        requireView().findViewById<View>(R.id.layoutEmptyState).visibility = android.view.View.VISIBLE
        requireView().findViewById<PideTaxiTextView>(R.id.tvEmptyLabel).setText(R.string.empty_trips_history)
    }



}
