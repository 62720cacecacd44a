/*
 * Lets the user pick an address, either from search suggestions, saved favorite places or points
 * of interest, and returns it to the caller as JSON in a result bundle. Text typed in the search
 * field feeds two paths: a debounced Rx stream that asks the presenter for location predictions
 * (or forwards the text to the POI tab), and a text watcher that filters the favorites list
 * locally. Choosing a suggestion stores an action type and requests its details; when they arrive
 * in onAreaDataReceived, the action type decides whether to open the favorite-name sheet or return
 * the address and finish. Favorite create, update and delete go through FavoritePresenter, and
 * each success callback reloads the favorites list.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.search

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jakewharton.rxbinding3.widget.textChanges
import com.obteria.suggest.Suggest
import com.obteria.suggest.model.GeocoderItem
import com.obteria.suggest.model.SuggestItem
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseApp
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.entities.POI
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.entities.StructuredFormatting
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.favorite.FavoritePresenter
import es.torsator.pidetaxi.screens.poi.POIFragment
import es.torsator.pidetaxi.screens.poi.listener.OnPOIFragmentAttachedListener
import es.torsator.pidetaxi.screens.poi.listener.OnPoiSelectedListener
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.FavoriteNameBottomSheet
import es.torsator.pidetaxi.screens.searchlocation.favorite.favoritename.listener.OnFavoriteNameEnteredListener
import es.torsator.pidetaxi.screens.searchlocation.favorite.listener.OnFavoriteClickListener
import es.torsator.pidetaxi.screens.searchlocation.favorite.listener.OnLocationsFragmentAttachedListener
import es.torsator.pidetaxi.screens.searchlocation.google.show.LocationsFragment
import es.torsator.pidetaxi.screens.searchlocation.google.show.LocationsFragmentListener
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.replaceFragment
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import kotlinx.android.synthetic.main.activity_search_location.*
import org.m0skit0.android.mapswrapper.model.LatLng
import java.util.concurrent.TimeUnit

/**
 * Implements the fragment, bottom-sheet and presenter listener interfaces so that all of those
 * components call back into this one activity.
 */
class SearchLocationActivity : BaseActivity<SearchLocationContract.View, SearchLocationContract.Presenter>(), SearchLocationContract.View, LocationsFragmentListener,
        OnFavoriteClickListener, FavoriteContract.View, OnLocationsFragmentAttachedListener, OnFavoriteNameEnteredListener, OnPOIFragmentAttachedListener, OnPoiSelectedListener {

    /**
     * Comes from the "address" extra and is used to prefill the search field.
     */
    var originalPickedLocation: String? = null
    /**
     * Set by onAddressSelected and read by onAreaDataReceived, so detail results must follow a
     * selection or this lateinit is read before it is assigned.
     */
    private lateinit var addressSelectionActionType: String
    private var locationString: String? = null
    /**
     * Assigned in onAreaDataReceived; the create branch of onFavoriteNameEntered reads it, so the
     * name sheet must come after a details result.
     */
    private lateinit var selectedAddress: Address
    private var companyId: String? = null

    /**
     * Created in init, and read by the search subscription and by the tab listener.
     */
    internal lateinit var poiFragment: POIFragment
    internal val googleLocationsFragment: LocationsFragment by lazy { LocationsFragment() }
    /**
     * Holds the favorite whose edit sheet is open, until onFavoriteNameEntered sends the update.
     */
    private var favoritePlaceToBeEdited: FavoritePlace? = null

    private val mFavoritePresenter : FavoritePresenter by lazy { FavoritePresenter() }

    override var toolbarType = ToolbarType.NONE
    override var mPresenter: SearchLocationContract.Presenter =
            SearchLocationPresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are only passed on to POIFragment.getInstance.
        companyId = bundle?.getString("companyId")
        locationString = bundle?.getString("locationForPOI")
        // The suggestion service needs its keys before the first search, and asks the server set in
        // place of Cercalia's when there is one.
        Suggest.init(this, getString(R.string.cercalia_key), getString(R.string.google_places_key))
        BaseApp.localeManager.altBaseUrl?.let { Suggest.CERCALIA_URL = it }
        // initViews must run before init, because initSearchIconAction checks the prefilled text
        // to decide whether the clear icon is shown from the start.
        initViews()
        init()
    }

    private fun initViews() {
        originalPickedLocation = bundle?.getString("address")
        if (originalPickedLocation != null){
            etSearch.setText(originalPickedLocation)
        }
    }

    private fun init() {
        mFavoritePresenter.attachView(this)
        initSearchIconAction()

        // The POI fragment is built here but only shown when the second tab is selected.
        poiFragment = POIFragment.getInstance(companyId, locationString)
        googleLocationsFragment.setOnAreaSelected(this)
        googleLocationsFragment.setOnFavoriteSelected(this)
        bundle?.getString("address")
        poiFragment.setOnPoiSelectedListener(this)
        // The locations fragment is shown first, which matches tab 0.
        replaceFragment(this@SearchLocationActivity, googleLocationsFragment, R.id.flFragmentHolder)

        ivBack.setOnClickListener {
            hideKeyboard(this@SearchLocationActivity)
            finish()
        }

        initGoogleSearch()

        // Tab 0 shows locations and tab 1 shows POIs; any other position changes nothing.
        addressPoiLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when(tab?.position) {
                    0 -> replaceFragment(this@SearchLocationActivity, googleLocationsFragment, R.id.flFragmentHolder)
                    1 -> replaceFragment(this@SearchLocationActivity, poiFragment, R.id.flFragmentHolder)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * The favorites list and its filter are only set up once the locations fragment reports that
     * it is attached, so the fragment can receive them.
     */
    override fun onLocationsFragmentAttached() {
        initFavoritePlacesSearch()
    }

    /**
     * Loads the favorites once and shows all of them. The watcher below filters that loaded list,
     * not fresh data, so changes only appear after this method runs again.
     */
    private fun initFavoritePlacesSearch(){
        val allFavoritePlaces = mFavoritePresenter.getFavoritePlaces()
        googleLocationsFragment.showFavoritePlaces(allFavoritePlaces.toMutableList())

        etSearch.addTextChangedListener(object: CustomTextWatcher(){
            override fun onTextChanged(text: String) {
                if (text.isNotEmpty()){
                    val favorites = mutableListOf<FavoritePlace>()
                    allFavoritePlaces.forEach { favoritePlace ->
                        val favPlaceName = favoritePlace.name?.toLowerCase() ?: return@forEach

                        val ignoreCase = true
                        // The match is a case-insensitive substring test, so "cas" matches a
                        // favorite named "Mi Casa".
                        if(favPlaceName.contains(text, ignoreCase = ignoreCase)){
                            favorites.add(favoritePlace)
                        }
                    }
                    googleLocationsFragment.showFavoritePlaces(favorites)
                    showClearIcon(true)
                }else{
                    googleLocationsFragment.showFavoritePlaces(allFavoritePlaces.toMutableList())
                    showClearIcon(false)
                }
            }
        })
    }


    // Routes the debounced search text to whichever tab's fragment is currently shown
    private fun initGoogleSearch() {
        // Waits for a 250 ms pause in typing. Since debounce delivers on another thread,
        // runOnUiThread moves the work back to the main thread.
        etSearch.textChanges()
                .debounce(250L, TimeUnit.MILLISECONDS)
                .subscribe { textChanged ->
                    if (googleLocationsFragment.isAdded) {
                        // Needs at least four characters: "Gran" triggers a request, "Gra" does
                        // not. The POI branch below has no such minimum and receives empty text
                        // too.
                        if (textChanged.isNotEmpty() && textChanged.length > 3) {
                            runOnUiThread { mPresenter.requestLocationPredictions(this, getString(R.string.google_places_key), false, textChanged.toString()) }
                        }
                    } else if (poiFragment.isAdded) {
                        runOnUiThread { poiFragment.onSearch(textChanged.toString()) }
                    }
                }
    }

    /**
     * The same ivSearch view shows either the clear icon or the search icon.
     */
    private fun showClearIcon(show: Boolean){
        if (show){
            ivSearch.setImageResource(R.drawable.cancel_12_px)
        }else if(!show){
            ivSearch.setImageResource(R.drawable.ic_search)
        }
    }

    private fun initSearchIconAction(){
        if (etSearch.text.toString().isNotEmpty()){
            showClearIcon(true)
        }

        // A click always empties the field, whichever icon is showing. The favorites watcher then
        // resets the list and the icon.
        ivSearch.setOnClickListener {
            etSearch.setText("")
            etSearch.requestFocus()
        }
    }

    override fun bindSearchLocations(predictions: List<PredictedArea>) {
        googleLocationsFragment.showLocationsItems(predictions.toMutableList())
    }

    /**
     * The flag tells the fragment whether the results came from the Places lookup path (true) or
     * the typed search (false).
     */
    override fun bindSearchLocations(predictions: List<SuggestItem>, searchGoogleLocations: Boolean) {
        googleLocationsFragment.showLocationsItems(predictions.toMutableList(), searchGoogleLocations)
    }

    /**
     * Records the action type before the request, because the details come back later through
     * onAreaDataReceived, which needs it.
     */
    override fun onAddressSelected(predictedArea: SuggestItem, actionType: String) {
        addressSelectionActionType = actionType
        mPresenter.requestSuggestItemDetails(this, predictedArea)
    }

    /**
     * The "more info" row asks the Places lookup for the same text.
     */
    override fun onMoreInfoClicked() {
        // Unlike the debounced path, this sends the current text without a length check.
        mPresenter.requestLocationPredictions(this, getString(R.string.google_places_key), true, etSearch.text.toString())
    }

    /**
     * A named favorite puts its name into both mapName and placesServicePlaceName. An unnamed one
     * gets a formatted address as mapName, and the !! throws if it has no address. The caller
     * receives the address and the whole favorite as JSON.
     */
    override fun onFavoriteClick(favoritePlace: FavoritePlace) {
        val name = favoritePlace.name
        if (name != null) {
            favoritePlace.address?.mapName = name
            favoritePlace.address?.placesServicePlaceName = name
        }else{
            favoritePlace.address?.mapName = AddressUtils.getFormattedAddress(favoritePlace.address!!)
        }
        val bundle = Bundle().apply {
            putString("address", Gson().toJson(favoritePlace.address).toString())
            putString("actionFavoriteSelected", Gson().toJson(favoritePlace).toString())
        }
        setDataResult(bundle)
        hideKeyboard(this)
        finish()
    }

    /**
     * The sheet reports back through onFavoriteNameEntered with "actionUpdateFavorite". Both the
     * address and the name must be non-null, or the !! throws.
     */
    override fun onEditFavoriteClick(favoritePlace: FavoritePlace) {
        favoritePlaceToBeEdited = favoritePlace

        FavoriteNameBottomSheet
                .newInstance(
                        AddressUtils.getFormattedAddress(favoritePlaceToBeEdited?.address!!),
                        favoritePlace.name!!,
                        "actionUpdateFavorite"
                ).show(supportFragmentManager, FavoriteNameBottomSheet::class.java.name)
    }

    /**
     * The delete runs only if the dialog is confirmed. The list is reloaded in
     * onDeleteFavoriteSuccess.
     */
    override fun onDeleteFavoriteClick(favoritePlace: FavoritePlace) {
        showConfirmationDialog(object: ConfirmationDialogListener {
            override fun onClick() {
                mFavoritePresenter.deleteFavorite(favoritePlace)
            }
        })
    }

    override fun onPOIFragmentAttached() {
    }

    /**
     * Builds the address from the geocoded position. For POI suggestions, the suggestion body is
     * also set as the places service name.
     */
    override fun onAreaDataReceived(geoCodeData: GeocoderItem, predictedArea: SuggestItem) {
        val isPopularPlace = predictedArea.isPoi
        val position = geoCodeData.position
        selectedAddress = mPresenter.createAddressFromGeoCode(predictedArea, geoCodeData, LatLng(position.latitude, position.longitude))

        if (isPopularPlace) {
            selectedAddress = AddressUtils.setPlacesServicePlaceNameValue(selectedAddress, predictedArea.body)
        }

        // Any action type other than these two does nothing once the details have arrived.
        when (addressSelectionActionType) {
            "actionCreateFavorite" -> {
                // At the favorite limit, a message is shown instead of the name sheet, so
                // selectedAddress is kept but not saved.
                if(!mFavoritePresenter.isReachedMaxNumOfFavoritePlaces()){
                    FavoriteNameBottomSheet
                            .newInstance(selectedAddress.mapName, "", "actionCreateFavorite")
                            .show(supportFragmentManager, FavoriteNameBottomSheet::class.java.name)
                }else{
                    showMessage(R.string.msg_reached_max_num_places)
                }
            }
            "actionDetails" -> {
                val bundle = Bundle().apply {
                    putString("address", Gson().toJson(selectedAddress).toString())
                    // Null suggestion fields become empty strings, so the PredictedArea sent back
                    // never holds nulls there.
                    putString("predictedArea", Gson().toJson(PredictedArea(predictedArea.secundaryText ?: "", predictedArea.idCercalia ?: "",
                            predictedArea.catId ?: "", StructuredFormatting(predictedArea.body))).toString())
                    putBoolean("isPopularPlace", isPopularPlace)
                }
                setDataResult(bundle)
                hideKeyboard(this)
                finish()
            }
        }
    }

    /**
     * Create pairs the entered name with the address from the last details result. Update sends
     * only the new name and the id of the favorite being edited.
     */
    override fun onFavoriteNameEntered(name: String, actionType: String) {
        when(actionType){
            "actionCreateFavorite" -> {
                val favoritePlaceRequest = FavoritePlaceRequest()
                favoritePlaceRequest.name = name
                favoritePlaceRequest.address = selectedAddress
                mFavoritePresenter.createFavorite(favoritePlaceRequest)
            }
            "actionUpdateFavorite" -> {

                val favoritePlaceRequest = FavoritePlace()
                favoritePlaceRequest.name = name
                favoritePlaceRequest.id = favoritePlaceToBeEdited?.id

                mFavoritePresenter.updateFavorite(favoritePlaceToBeEdited?.id!!, favoritePlaceRequest)
            }
        }
    }

    /**
     * Reloads favorites from the presenter so the new place appears.
     */
    override fun onCreateFavoriteSuccess(favoritePlace: FavoritePlace) {
        initFavoritePlacesSearch()
    }

    /**
     * Reloads so the renamed favorite is shown.
     */
    override fun onUpdateFavoriteSuccess() {
        initFavoritePlacesSearch()
    }

    /**
     * Reloads so the deleted favorite disappears from the list.
     */
    override fun onDeleteFavoriteSuccess() {
        initFavoritePlacesSearch()
    }

    override fun showSearchLoading() {
        progressSearch.visible()
    }

    override fun hideSearchLoading() {
        progressSearch.gone()
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_search_location
    }

    /**
     * When the POI has a name, it becomes the places service name; otherwise the address is
     * returned as it came in. POI results are always flagged as popular places, and no
     * "predictedArea" entry is sent.
     */
    override fun onPoiSelected(address: Address, poi: POI) {
        val selectedPoiAddress = poi.name?.let {
            AddressUtils.setPlacesServicePlaceNameValue(address, it)
        } ?: address

        val bundle = Bundle().apply {
            putString("address", Gson().toJson(selectedPoiAddress).toString())
            putBoolean("isPopularPlace", true)
        }
        setDataResult(bundle)
        hideKeyboard(this)
        finish()
    }
}
