/*
 * Shows two lists in the location search screen: address suggestions and saved favorite places,
 * filled by callers through showLocationsItems and showFavoritePlaces. Row taps come back through
 * the adapter callbacks and go to listeners set with setOnAreaSelected and setOnFavoriteSelected,
 * so those setters must run before any row is tapped. The search text lives in the host activity's
 * etSearch field; it is saved in onPause and written back on view creation and on resume. In
 * onViewCreated, initGoogleLocations must fill mPredictions before the lazy suggestion adapter is
 * first read.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.show

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.suggest.model.SuggestItem
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.screens.searchlocation.favorite.adapter.FavoritePlacesAdapter
import es.torsator.pidetaxi.screens.searchlocation.favorite.listener.OnFavoriteClickListener
import es.torsator.pidetaxi.screens.searchlocation.favorite.listener.OnLocationsFragmentAttachedListener
import es.torsator.pidetaxi.screens.searchlocation.google.adapter.ShowLocationAdapter
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity

@SuppressLint("ValidFragment")
class LocationsFragment : BaseFragment<ShowLocationContract.View, ShowLocationContract.Presenter>(),
        ShowLocationContract.View, OnActionListener<SuggestItem>,
        OnFavoriteClickListener, ShowLocationAdapter.MoreInfoActionListener {

    private val TAG = "LocationsFragment"

    override var mPresenter: ShowLocationContract.Presenter = ShowLocationPresenterImpl()

    override fun getLayout() = R.layout.fragment_show_location

    // Adaptadores
    private var mPredictions: MutableList<SuggestItem>? = null
    /**
     * Built on first access from mPredictions!!, so it throws if read before initGoogleLocations
     * has assigned mPredictions; the adapter keeps that list.
     */
    private val mShowLocationAdapter: ShowLocationAdapter by lazy { ShowLocationAdapter(mPredictions!!, false, this, this) }

    private var mFavoritePlaces: MutableList<FavoritePlace> = ArrayList()
    /**
     * First read in initFavoritePlaces, after mFavoritePlaces has been replaced there, so the
     * adapter is built with that fresh list.
     */
    private val mFavoritePlacesAdapter: FavoritePlacesAdapter by lazy { FavoritePlacesAdapter(mFavoritePlaces, this) }

    /**
     * Text of etSearch saved in onPause; it stays null until the first pause, so the restores in
     * onViewCreated and onResume do nothing before that.
     */
    var lastSearchedText: String? = null

    /**
     * Both listeners are lateinit: a row action before the matching setter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLocationsFragmentListener: LocationsFragmentListener
    private lateinit var mOnFavoriteClickListener: OnFavoriteClickListener

    /**
     * Set only when the attaching context implements the interface; initFavoritePlaces calls it,
     * so the host must implement it.
     */
    private lateinit var onLocationsFragmentAttachedListener: OnLocationsFragmentAttachedListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a SearchLocationActivity; any other host fails this cast.
        if (lastSearchedText != null) (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).setText(lastSearchedText)
        initFavoritePlaces()
        initGoogleLocations()
        // Hides the soft keyboard whenever the suggestion list is touched.
        this.view!!.findViewById<RecyclerView>(R.id.rvLocationList).setOnTouchListener { v, event ->
            val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            manager?.hideSoftInputFromWindow(view.windowToken, 0)
            // Returning false leaves the touch to the RecyclerView, so scrolling still works.
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLocationsFragmentAttachedListener) {
            onLocationsFragmentAttachedListener = context
        }
    }

    fun setOnAreaSelected(onAreaSelected: LocationsFragmentListener) {
        mLocationsFragmentListener = onAreaSelected
    }

    fun setOnFavoriteSelected(onFavoriteClickListener: OnFavoriteClickListener) {
        mOnFavoriteClickListener = onFavoriteClickListener
    }

    /**
     * Only the two known action strings are forwarded, each passed on unchanged; any other string
     * is ignored.
     */
    override fun onAction(data: SuggestItem, actionType: String) {
        when {
            actionType == "actionDetails" -> {
                mLocationsFragmentListener.onAddressSelected(data, "actionDetails")
            }
            actionType == "actionCreateFavorite" -> {
                mLocationsFragmentListener.onAddressSelected(data, "actionCreateFavorite")
            }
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

    private fun initFavoritePlaces() {
        mFavoritePlaces = ArrayList()
        view!!.findViewById<RecyclerView>(R.id.rvFavoritePlaces).adapter = this.mFavoritePlacesAdapter
        view!!.findViewById<RecyclerView>(R.id.rvFavoritePlaces).layoutManager = LinearLayoutManager(context)
        // Tells the host only after the favorites list has its adapter and layout manager, so data
        // sent back through showFavoritePlaces has somewhere to go.
        onLocationsFragmentAttachedListener.onLocationsFragmentAttached()
    }

    override fun onResume() {
        super.onResume()
        lastSearchedText?.let {
            val searchActivity = activity as SearchLocationActivity
            // Example: saved "Calle Mayor" against a picked location "Plaza" clears the picked
            // location and puts "Calle Mayor" back in the field; if both match, the field is left
            // alone.
            if (it != searchActivity.originalPickedLocation) {
                searchActivity.originalPickedLocation = ""
                (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).setText(lastSearchedText)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saved here so onResume and onViewCreated can restore the field after the fragment comes
        // back.
        lastSearchedText = (activity as SearchLocationActivity).findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString()
    }

    private fun initGoogleLocations() {
        // Must come before the adapter line below, since that first read builds the adapter from
        // this list.
        mPredictions = ArrayList()
        view!!.findViewById<RecyclerView>(R.id.rvLocationList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LocationsFragment.mShowLocationAdapter
        }
    }

    fun showLocationsItems(predictions: MutableList<out SuggestItem>, isGoogleSearch: Boolean) {
        mShowLocationAdapter.addAll(predictions, isGoogleSearch)
    }

    fun showLocationsItems(predictions: MutableList<PredictedArea>) {
        mShowLocationAdapter.addAll(predictions)
    }

    fun showFavoritePlaces(favoritePlaces: MutableList<FavoritePlace>) {
        // Replaces the whole list rather than adding to it; an empty input leaves the favorites
        // list empty.
        mFavoritePlacesAdapter.favoritePlaces.clear()
        mFavoritePlacesAdapter.favoritePlaces.addAll(favoritePlaces)
        mFavoritePlacesAdapter.notifyDataSetChanged()
    }

    override fun onMoreInfoActionClicked() {
        Log.d(TAG, "onMoreInfoActionClicked() called")
        // Passed straight to the area listener, which must already be set through
        // setOnAreaSelected.
        mLocationsFragmentListener.onMoreInfoClicked()
    }
}
