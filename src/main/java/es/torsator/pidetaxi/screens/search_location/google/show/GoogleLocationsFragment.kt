/*
 * Shows two scrollable lists in the host search screen: saved favorite places and place
 * predictions. Taps on list items are passed on to listeners that the host supplies. onViewCreated
 * builds the favorites list first, then the predictions list, and the host then fills them through
 * showFavoritePlaces and showGoogleLocationsItems. The typed search text is saved in onPause and
 * written back into the activity's search field when the view is created or resumed. The host
 * activity must be a SearchLocationActivity, and both setters must be called before any item is
 * tapped.
 */
package es.torsator.pidetaxi.screens.search_location.google.show

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView

import androidx.recyclerview.widget.LinearLayoutManager

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.screens.search_location.favorite.adapter.FavoritePlacesAdapter
import es.torsator.pidetaxi.screens.search_location.favorite.listener.OnFavoriteClickListener
import es.torsator.pidetaxi.screens.search_location.favorite.listener.OnLocationsFragmentAttachedListener
import es.torsator.pidetaxi.screens.search_location.google.adapter.ShowLocationAdapter
import es.torsator.pidetaxi.screens.search_location.google.search.SearchLocationActivity
import kotlinx.android.synthetic.main.fragment_show_location.*

class GoogleLocationsFragment :
    BaseFragment<ShowLocationContract.View, ShowLocationContract.Presenter>(), ShowLocationContract.View, OnActionListener<PredictedArea>,
    OnFavoriteClickListener {


    // Set through setOnAreaSelected; a prediction action that arrives before this is set throws
    // because the property is still uninitialised.
    private lateinit var mOnAreaSelected: ShowLocationAddressSelected
    private lateinit var mOnFavoriteClickListener: OnFavoriteClickListener
    // Stays null until initGoogleLocations runs, so the adapter below cannot be built before then.
    private var mPredictions: MutableList<PredictedArea>? = null
    // Assigned only when the attaching context implements the listener; otherwise
    // initFavoritePlaces throws when it reads this property.
    private lateinit var onLocationsFragmentAttachedListener: OnLocationsFragmentAttachedListener

    // Place search
    private val mGoogleLocationsAdapter: ShowLocationAdapter by lazy {
        ShowLocationAdapter(
            mPredictions!!,
            this
        )
    }
    private var mFavoritePlaces: MutableList<FavoritePlace> = mutableListOf()
    // Built on first access from the list held in mFavoritePlaces at that moment.
    private val mFavoritePlacesAdapter: FavoritePlacesAdapter by lazy {
        FavoritePlacesAdapter(
            mFavoritePlaces,
            this
        )
    }

    // Public and null until the first onPause, unless set from outside; a null value means neither
    // onViewCreated nor onResume touches the search field.
    var lastSearchedText: String? = null

    override var mPresenter: ShowLocationContract.Presenter = ShowLocationPresenterImpl()

    override fun getLayout(): Int {
        return R.layout.fragment_show_location
    }

    fun setOnAreaSelected(onAreaSelected: ShowLocationAddressSelected) {
        mOnAreaSelected = onAreaSelected
    }

    fun setOnFavoriteSelected(onFavoriteClickListener: OnFavoriteClickListener) {
        mOnFavoriteClickListener = onFavoriteClickListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (lastSearchedText != null) {
            (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).setText(lastSearchedText)
        }

        initFavoritePlaces()
        initGoogleLocations()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLocationsFragmentAttachedListener) {
            onLocationsFragmentAttachedListener = context
        }
    }

    override fun onAction(data: PredictedArea, actionType: String) {
        // Only these two action strings are forwarded, each passed on unchanged; any other action
        // type is ignored.
        when (actionType) {
            "actionCreateFavorite" -> mOnAreaSelected.onAddressSelected(
                data,
                "actionCreateFavorite"
            )
            "actionDetails" -> mOnAreaSelected.onAddressSelected(data, "actionDetails")
        }
    }

    override fun onFavoriteClick(favoritePlace: FavoritePlace) {
        mOnFavoriteClickListener.onFavoriteClick(favoritePlace)
    }

    override fun onEditFavoriteClick(favoritePlace: FavoritePlace) {
        mOnFavoriteClickListener.onEditFavoriteClick(favoritePlace)
    }

    override fun onDeleteFavoriteClick(favoritePlace: FavoritePlace) {
        mOnFavoriteClickListener.onDeleteFavoriteClick(favoritePlace)
    }

    // region UI METHODS

    private fun initFavoritePlaces() {
        // The list is replaced before the lazy adapter is first read, so on first setup the
        // adapter is built around this new list.
        mFavoritePlaces = ArrayList()
        rvFavoritePlaces.adapter = mFavoritePlacesAdapter
        rvFavoritePlaces.layoutManager = LinearLayoutManager(context)
        // Runs after the adapter is attached, so a listener that reacts by calling
        // showFavoritePlaces updates a list that is already on screen.
        onLocationsFragmentAttachedListener.onLocationsFragmentAttached()
    }

    override fun onResume() {
        super.onResume()

        if (lastSearchedText != null) {
            // The text is restored only when it differs from the activity's picked location, and
            // that location is then cleared. For example, saved "Plaza" against picked "Calle"
            // puts "Plaza" back into the field.
            if (lastSearchedText != (activity as SearchLocationActivity).originalPickedLocation
            ) {
                (activity as SearchLocationActivity).originalPickedLocation = ""
                (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).setText(lastSearchedText)
            }
        }

    }

    override fun onPause() {
        super.onPause()

        // Read from the activity's field rather than from this fragment's own views.
        lastSearchedText = (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString()
    }


    // endregion

    // region Google Location Methods

    private fun initGoogleLocations() {
        mPredictions = ArrayList()
        with(rvLocationList) {
            layoutManager = LinearLayoutManager(context)
            adapter = mGoogleLocationsAdapter
        }
    }

    fun showGoogleLocationsItems(predictions: List<PredictedArea>) {
        // Works only after initGoogleLocations has run, because the first call builds the adapter
        // from mPredictions.
        mGoogleLocationsAdapter.addAll(predictions)
    }

    fun showFavoritePlaces(favoritePlaces: MutableList<FavoritePlace>) {
        // The adapter's list is emptied and refilled in place, then redrawn in full; an empty
        // argument leaves the list empty.
        mFavoritePlacesAdapter.favoritePlaces.clear()
        mFavoritePlacesAdapter.favoritePlaces!!.addAll(favoritePlaces)
        mFavoritePlacesAdapter.notifyDataSetChanged()
    }

    // endregion
}
