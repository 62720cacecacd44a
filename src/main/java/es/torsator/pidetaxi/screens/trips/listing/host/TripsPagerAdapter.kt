/*
 * Supplies the three trip tabs of a pager: in-progress, scheduled and history, at positions 0, 1
 * and 2. Each fragment is built lazily on first request and then reused, and the tab titles come
 * from string resources through the held context.
 */
package es.torsator.pidetaxi.screens.trips.listing.host

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.trips.listing.history.HistoryTripsFragment
import es.torsator.pidetaxi.screens.trips.listing.inprogress.InProgressTripsFragment
import es.torsator.pidetaxi.screens.trips.listing.scheduled.ScheduledTripsFragment

/**
 * fm must be non-null, because the !! throws a NullPointerException during construction otherwise.
 */
class TripsPagerAdapter(fm: FragmentManager?, var context: Context) : FragmentStatePagerAdapter(fm!!) {

    /**
     * Created by getInstance only on first access, so each position always gets the same instance
     * from this adapter.
     */
    val inProgressTripsFragment: InProgressTripsFragment by lazy { InProgressTripsFragment.getInstance() }
    val scheduledTripsFragment: ScheduledTripsFragment by lazy { ScheduledTripsFragment.getInstance() }
    val historyTripsFragment: HistoryTripsFragment by lazy { HistoryTripsFragment.getInstance() }

    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> inProgressTripsFragment
            1 -> scheduledTripsFragment
            2 -> historyTripsFragment
            else -> historyTripsFragment
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.trips_in_progress)
            1 -> context.getString(R.string.trips_scheduled)
            2 -> context.getString(R.string.trips_history)
            else -> context.getString(R.string.trips_history)
        }
    }
}
