/*
 * Lets the user pick a point of interest from a company's paged POI list, then hands the chosen
 * POI and its reverse-geocoded address to a listener. When the view is created, the fragment
 * resets paging and builds the list. If no company id came in the arguments, it first asks the
 * companies presenter for the company at the passed location. POI pages then load one at a time as
 * the user scrolls. Each page is added both to allPoiPlaces and to the adapter, and the saved
 * search text is applied again. A tap stores the POI and asks the location presenter for its
 * address, whose callback notifies onPoiSelectedListener, so that listener must be set before any
 * tap.
 */
package es.torsator.pidetaxi.screens.poi

import android.content.Context
import android.location.Address
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.base.RecyclerViewScrollListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.POI
import es.torsator.pidetaxi.modules.companies.CompaniesContract
import es.torsator.pidetaxi.modules.companies.CompaniesPresenter
import es.torsator.pidetaxi.screens.location.LocationContract
import es.torsator.pidetaxi.screens.location.LocationPresenter
import es.torsator.pidetaxi.screens.poi.listener.OnPOIFragmentAttachedListener
import es.torsator.pidetaxi.screens.poi.listener.OnPoiSelectedListener
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity

import org.m0skit0.android.mapswrapper.model.LatLng

class POIFragment : BaseFragment<POIContract.View, POIPresenter>(), POIContract.View, CompaniesContract.View, LocationContract.View {

    companion object {

        /**
         * Either value may be null. The location is expected as a JSON string, which onCreate
         * parses into a Location.
         */
        fun getInstance(companyId: String?, locationString: String?): POIFragment {

            val f = POIFragment()

            val args = Bundle()
            args.putString("companyId", companyId)
            args.putString("locationForPOI", locationString)

            f.arguments = args

            return f
        }
    }

    //presenters
    override var mPresenter = POIPresenter()
    private val companiesPresenter by lazy { CompaniesPresenter() }
    private val locationPresenter by lazy { LocationPresenter() }

    private val TAG = "POIFragment"

    //adapters
    private lateinit var poiAdapter: POIAdapter

    private lateinit var linearLayoutManager: LinearLayoutManager

    private var onPOIFragmentAttachedListener: OnPOIFragmentAttachedListener? = null
    private lateinit var onPoiSelectedListener: OnPoiSelectedListener

    private var companyId: String? = null
    private var location: Location? = null
    /**
     * Holds every POI loaded so far across pages, unfiltered. onSearch filters from this list, not
     * from the adapter's list.
     */
    private val allPoiPlaces = mutableListOf<POI>()
    private var poi: POI? = null
    /**
     * Search box text saved in onPause and restored in onResume. It is also applied again after
     * each page loads.
     */
    private var lastSearchedText: String = ""

    //Control scrolling loading
    private var pageNumber: Int = 0
    private var totalPages = 0
    private var isLoadingMoreTrips = false


    override fun getLayout(): Int {
        return R.layout.fragment_poi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The company and location presenters answer through the CompaniesContract and
        // LocationContract callbacks this fragment implements, so it attaches itself to both.
        companiesPresenter.attachView(this)
        locationPresenter.attachView(this)

        arguments?.run {

            companyId = getString("companyId")

            getString("locationForPOI")?.let {
                // A missing location argument leaves location null, and then getCompany does
                // nothing.
                location = Gson().fromJson<Location>(it, Location::class.java)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because paging is reset here, a recreated view starts again from page 1 on its next
        // load.
        pageNumber = 0
        totalPages = 0
        isLoadingMoreTrips = false

        initAdapter()

        // With a company id, the first page loads at once. Without one, the company is looked up
        // first and onGettingCompanySuccess starts the loading.
        if (companyId == null) getCompany() else getPOIPlaces()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnPOIFragmentAttachedListener) {
            onPOIFragmentAttachedListener = context
        }
    }

    fun setOnPoiSelectedListener(onPoiSelectedListener: OnPoiSelectedListener) {
        this.onPoiSelectedListener = onPoiSelectedListener
    }

    private fun initAdapter() {

        // Cleared so that a recreated view does not keep the POIs of the earlier load next to the
        // new pages.
        allPoiPlaces.clear()

        // onActionListener is a property set at construction, so it is ready here. The adapter
        // starts empty and fills as pages arrive.
        poiAdapter = POIAdapter(mutableListOf(), onActionListener)
        linearLayoutManager = LinearLayoutManager(activity)

        // view!! needs the view to exist, which holds because this runs from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.poiRv).run {

            layoutManager = linearLayoutManager
            adapter = poiAdapter

            addOnScrollListener(object : RecyclerViewScrollListener(linearLayoutManager) {

                override fun loadMoreItems() {
                    getPOIPlaces()
                }

                override fun getTotalPageCount(): Int {
                    return totalPages
                }

                // pageNumber is overwritten by each server response, so paging stops once the
                // reported page reaches totalPages. Before the first response both are 0.
                override fun isLastPage(): Boolean {
                    return pageNumber >= totalPages
                }

                override fun isLoading(): Boolean {
                    return isLoadingMoreTrips
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).setText(lastSearchedText)
        // Applying the restored text narrows the adapter list to it. An empty text keeps the list
        // as it is.
        poiAdapter.filter.filter(lastSearchedText)
    }

    override fun onPause() {
        super.onPause()
        // Both onPause and onResume cast the host to SearchLocationActivity and read its etSearch
        // field, so the host must be that activity.
        lastSearchedText = (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString()
    }

    private fun getCompany() {

        location?.let {location->
            Log.d(
                TAG,
                ">>>GetCompany -> latitude - " + location.latitude + " ; longitude - " + location.longitude + " ; companyId - " + companyId
            )

            // Latitude and longitude must be non-null here. companyId is passed as it is, and on
            // the path from onViewCreated it is null.
            companiesPresenter.getCompany(
                location.latitude!!,
                location.longitude!!, companyId
            )
        }
    }

    private fun getPOIPlaces() {

        // isLoadingMoreTrips stays true until the response arrives, which blocks further
        // scroll-triggered loads.
        pageNumber += 1
        isLoadingMoreTrips = true

        // companyId must be set by now, either from the arguments or by onGettingCompanySuccess.
        mPresenter.getPOI(companyId!!, pageNumber)
    }

    fun onSearch(keyword: String) {

        if (keyword.isNotEmpty()) {

            val filteredPoiPlaces = mutableListOf<POI>()

            for (poiPlace in allPoiPlaces) {

                // The match ignores case, e.g. the keyword "PLAZA" matches the name "Gran Plaza".
                if (poiPlace.name!!.toLowerCase().contains(keyword, true)) {
                    filteredPoiPlaces.add(poiPlace)
                }
            }

            poiAdapter.updatePoiPlaces(filteredPoiPlaces)
        } else {
            // An empty keyword shows every loaded POI again.
            poiAdapter.updatePoiPlaces(allPoiPlaces)
        }
    }

    override fun onGettingCompanySuccess(companyResponse: CompanyResponse) {

        val company = companyResponse.company

        // companyId takes the returned id even when it is null, but pages are requested only for a
        // non-null id.
        company?.id.let {
            companyId = it
            if (it != null) getPOIPlaces()
        }
    }

    override fun onGettingPOISuccess(poiPLaces: ListBaseResponse<List<POI>>) {

        allPoiPlaces.addAll(poiPLaces.result!!)

        isLoadingMoreTrips = false
        // The page number reported by the server replaces the local counter, so the next request
        // asks for the page after it.
        pageNumber = poiPLaces.pageNumber
        // Round up so a partially filled last page still counts
        totalPages = poiPLaces.totalCount / poiPLaces.pageSize
        // E.g. a totalCount of 45 with a pageSize of 20 gives 2 full pages and a remainder of 5,
        // so totalPages becomes 3.
        if (poiPLaces.totalCount % poiPLaces.pageSize > 0)
            totalPages++

        poiAdapter.addPoiPlaces(poiPLaces.result!!)
        // Applying the saved search again keeps the list narrowed to the current text once the new
        // rows are added.
        poiAdapter.filter.filter(lastSearchedText)
    }

    override fun onGettingPOIFailed() {
        // The failed page is asked for again on the next scroll.
        isLoadingMoreTrips = false
        // Undoes the increment that getPOIPlaces made before sending the request.
        pageNumber--
    }

    override fun onAreaDataReceived(address: Address, latLng: LatLng) {

        val newAddress = locationPresenter.createAddressFromGeoCode(address, latLng)

        // When geocoding gives no street name, the text before the first comma of the first
        // address line is used, e.g. "Calle Mayor 5, Madrid" gives "Calle Mayor 5".
        if (newAddress.streetName!!.isEmpty()) newAddress.streetName =
            address.getAddressLine(0).split(",")[0]

        Log.d("Address", address.getAddressLine(0))
        Log.d("StreetName", newAddress.streetName!!)

        // onActionListener stored poi before the lookup, so the address is paired with the tapped
        // POI.
        onPoiSelectedListener.onPoiSelected(newAddress, poi!!)
    }

    override fun onAreaDataReceived(addrs: List<Address>, latLng: LatLng) {

        // An empty result list reports nothing, so no selection reaches the listener.
        if (addrs.isNotEmpty()) {
            onAreaDataReceived(addrs[0], latLng)
        }
    }

    override fun showEmptyStateView() {
        // Shows the empty-state layout with the POI message and hides the list.
        view!!.findViewById<View>(R.id.layoutEmptyState).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.poiRv).visibility = View.GONE
        view!!.findViewById<PideTaxiTextView>(R.id.tvEmptyLabel).setText(R.string.empty_poi)
    }

    private val onActionListener = object : OnActionListener<POI> {

        override fun onAction(data: POI, actionType: String) {

            poi = data

            // A POI without coordinates is stored in poi but never looked up, so it produces no
            // selection.
            if (data.geometry?.coordinates != null) {

                // Index 1 of the coordinates is passed as the first LatLng value and index 0 as
                // the second. The lookup runs only while a context is available.
                context?.let { locationPresenter.getAddressByLatLng(it, LatLng(data.geometry!!.coordinates!![1], data.geometry!!.coordinates!![0])) }
            }
        }
    }
}
