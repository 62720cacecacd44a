/*
 * Shows a map where the user can find their own position, pick a point by dragging the map under a
 * fixed pointer, and see pickup, destination, taxi and nearby-vehicle markers. The map arrives
 * asynchronously: until onMapReady stores it and sets isMapReady, the marker helpers return null
 * and camera calls do nothing. While picking, each camera idle reverse-geocodes the map centre on
 * a background thread, then asks the presenter for an address; the presenter answers through
 * onAreaDataReceived, which hands the result to the LocationCommunicator. The isMapDragged flag,
 * shared by code-driven camera moves and onMapIdle, lets those moves skip one lookup.
 */
package es.torsator.pidetaxi.screens.location

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseFragment
import es.torsator.pidetaxi.entities.Vehicle
import es.torsator.pidetaxi.utils.PrefUtils
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.location.LocationChangeListener
import es.torsator.pidetaxi.utils.location.LocationProvider

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_base_map.*

import org.m0skit0.android.mapswrapper.CameraUpdateFactory
import org.m0skit0.android.mapswrapper.CommonMap
import org.m0skit0.android.mapswrapper.OnMapReadyCallback
import org.m0skit0.android.mapswrapper.SupportMapFragment
import org.m0skit0.android.mapswrapper.model.BitmapDescriptorFactory
import org.m0skit0.android.mapswrapper.model.CameraPosition
import org.m0skit0.android.mapswrapper.model.LatLng
import org.m0skit0.android.mapswrapper.model.LatLngBounds
import org.m0skit0.android.mapswrapper.model.Marker
import org.m0skit0.android.mapswrapper.model.MarkerOptions

class LocationFragment : BaseFragment<LocationContract.View, LocationContract.Presenter>(), OnMapReadyCallback, LocationChangeListener, LocationContract.View {
    /**
     * Each marker is kept with the options it was built from; both are null while that marker is
     * not on the map.
     */
    private var myLocationMarkerOptions: MarkerOptions? = null
    private var myLocationMarker: Marker? = null
    private var taxiMarkerOptions: MarkerOptions? = null
    private var taxiMarker: Marker? = null
    private var destinationMarkerOptions: MarkerOptions? = null
    private var destinationMarker: Marker? = null
    /**
     * Null until onMapReady and again after onDestroyView, so every map call is null-safe.
     */
    private var map: CommonMap? = null
    override var mPresenter: LocationContract.Presenter = LocationPresenter()
    private var mLocationCommunicator: LocationCommunicator? = null
    /**
     * Set once in onMapReady and not cleared in onDestroyView; after that, addMarker gets null
     * from map?.addMarker and still returns null.
     */
    private var isMapReady: Boolean = false
    /**
     * True means the next camera idle counts as a user drag and triggers an address lookup. Code
     * that moves the camera itself sets it to false first, and onMapIdle sets it back to true
     * after every idle.
     */
    var isMapDragged = true

    /**
     * Lazy, so pickLocation registers the same listener instances each time it is called.
     */
    private val mapIdleListener: CommonMap.OnCameraIdleListener by lazy {
        CommonMap.OnCameraIdleListener { onMapIdle() }
    }
    private val mapMoveListener: CommonMap.OnCameraMoveListener by lazy {
        CommonMap.OnCameraMoveListener { onMapMoving() }
    }

    /**
     * Markers for nearby vehicles; updateRadarVehicles replaces the whole list on each call.
     */
    private val radarVehicleMarkerList: MutableList<Marker> = mutableListOf()

    private val mapZoomLevel: Float by lazy {
        17f
    }

    /**
     * Created on first use and throws if the fragment has no activity then; it reports fixes back
     * through onLocationChange.
     */
    private val location: LocationProvider by lazy {
        LocationProvider(activity!!, this)
    }


    override fun getLayout(): Int {
        return R.layout.fragment_base_map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.fragmentMap) as SupportMapFragment).getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()
        // Updates stop on pause and restart only when getMyLocation is called again.
        location.stop()
    }

    fun showCancelView() {
        visible(tvCancelOnMap)
        tvCancelOnMap.setOnClickListener {
            mLocationCommunicator?.onCancelOnMapClick()
        }
    }

    override fun onMapReady(map: CommonMap?) {
        isMapReady = true
        this.map = map
        map?.uiSettings?.isRotateGesturesEnabled = false
        // Centres on the saved last location before the communicator gets the map.
        animateToLastLocation()
        mLocationCommunicator?.onMapReady(this.map!!)
        // Returning true marks every marker click as handled.
        this.map?.setOnMarkerClickListener { true }
    }

    fun setLocationCommunicator(locationCommunicator: LocationCommunicator) {
        mLocationCommunicator = locationCommunicator
    }

    /**
     * Has no effect on the camera listeners if called before onMapReady, because map is still null
     * then.
     */
    fun pickLocation() {
        map?.setOnCameraIdleListener(mapIdleListener)
        map?.setOnCameraMoveListener(mapMoveListener)
        visible(tvHint)
        visible(pickerPointer)
    }

    fun getMyLocation() {
        location.start()
    }

    // Only builds the marker options; nothing is added to the map.
    private fun addMarker(markerLocation: MarkerLocation) {
        val markerOptions = MarkerOptions()
        markerOptions.position(LatLng(markerLocation.latitude, markerLocation.longitude))
        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerLocation.imageResource))
    }


    fun onMapIdle() {
        // The runnable reads isMapDragged when it runs two seconds later, after the reset at the
        // end of this method. It shows the hint again only while the picker pointer is still
        // visible.
        Handler().postDelayed({
            if (isMapDragged) if (tvHint != null && pickerPointer.visibility == View.VISIBLE)
                visible(tvHint)
        }, 2000)
        if (isMapDragged) {
            map?.cameraPosition?.target?.let { latLng ->
                Log.e("LocationFragment", "Latitude - ${latLng.latitude} &&&&&& Longitude - ${latLng.longitude}")


                // Geocoder lookups block, so they run off the main thread. The Address found only
                // decides whether to continue: the presenter is called with the same coordinates
                // and does its own lookup.
                Thread {
                    val found = getCompleteAddressString(latLng.latitude, latLng.longitude)
                    activity?.runOnUiThread {
                        found?.let { location ->
                            context?.let {
                                mPresenter.getAddressByLatLng(it, LatLng(latLng.latitude, latLng.longitude))
                            }
                        }
                    }
                }.start()
            }
        }
        // Re-armed so that the next idle, caused by a user drag, triggers a lookup again.
        isMapDragged = true
    }

    private fun onMapMoving() {
        gone(tvHint)
    }

    private fun animateToLastLocation() {
        // Reads the JSON that onLocationChange saves; with nothing saved, Gson returns null and
        // the camera stays where it is.
        val lastLatLng = Gson().fromJson(PrefUtils.getSavedString("lastLocation"), LatLng::class.java)
        if (lastLatLng != null)
            changeCameraLocation(LatLng(lastLatLng.latitude, lastLatLng.longitude))
    }

    private fun zoomInMarkers() {
        val builder = LatLngBounds.Builder()
        myLocationMarker?.let {
            builder.include(it.position)
        }

        taxiMarker?.let {
            builder.include(it.position)
        }
        destinationMarker?.let {
            builder.include(it.position)
        }


        // With both taxi and pickup markers, the camera goes to the taxi at zoom 17. With only
        // taxi options set, it pans to the taxi and keeps the current zoom.
        if (taxiMarker != null && myLocationMarker != null) {

            val bounds = builder.build()
            val padding = 150
            CameraUpdateFactory.newLatLngBounds(bounds, padding)


            map?.animateCamera(CameraUpdateFactory.newLatLng(taxiMarker!!.position))
            map?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(taxiMarker!!.position, 17f)))
        } else if (taxiMarkerOptions != null) {
            map?.animateCamera(CameraUpdateFactory.newLatLng(taxiMarker!!.position))
        }
    }

    private fun zoomInSourceAndDestination() {
        val builder = LatLngBounds.Builder()
        myLocationMarker?.let {
            builder.include(it.position)
        }

        destinationMarker?.let {
            builder.include(it.position)
        }


        // Acts only when both markers exist; with just a destination nothing moves. The bounds get
        // 150 px padding, and the animation waits for the map-loaded callback.
        if (destinationMarker != null && myLocationMarker != null) {
            val bounds = builder.build()
            val padding = 150
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            // Stops the idle event after this animation from starting an address lookup.
            isMapDragged = false
            map?.setOnMapLoadedCallback {
                map?.animateCamera(cu)
            }
        }
    }

    /**
     * Removes the previous marker first, so there is at most one pickup marker. Before the map is
     * ready, both fields end up null.
     */
    fun addMyLocationMarker(latLng: LatLng) {
        removeMyLocationMarker()
        val markerData = addMarker(latLng, R.drawable.ic_marker_pickup_on_map)
        myLocationMarkerOptions = markerData?.markerOptions
        myLocationMarker = markerData?.marker
    }

    fun addDestinationMarker(latLng: LatLng) {
        // Moves an existing destination marker instead of adding a second one, then refits the
        // camera.
        if (destinationMarkerOptions != null && destinationMarker != null) {
            updateDestinationMarker(latLng)
        } else {
            val markerData = addMarker(latLng, R.drawable.ic_marker_destination)
            destinationMarkerOptions = markerData?.markerOptions
            destinationMarker = markerData?.marker
        }

        zoomInSourceAndDestination()
    }

    fun hideDraggingLayout() {
        if (pickerPointer != null)
            gone(pickerPointer)
        if (tvHint != null)
            gone(tvHint)
    }

    fun showDraggingLayout() {
        visible(pickerPointer)
        visible(tvHint)
    }

    private fun addTaxiMarker(latLng: LatLng) {
        val markerData = addMarker(latLng, R.drawable.ic_taxi)
        taxiMarkerOptions = markerData?.markerOptions
        taxiMarker = markerData?.marker
    }

    fun removeMyLocationMarker() {
        myLocationMarker?.remove()
        myLocationMarker = null
        myLocationMarkerOptions = null
    }

    fun removeDestinationMarker() {
        destinationMarker?.remove()
        destinationMarker = null
        destinationMarkerOptions = null
    }

    /**
     * Moves the pickup marker if there is one; otherwise it adds one, which needs a ready map.
     */
    fun updateMyLocationMarker(latLng: LatLng) {
        if (myLocationMarker != null) {
            myLocationMarker?.position = LatLng(latLng.latitude, latLng.longitude)
        } else {
            addMyLocationMarker(latLng)
        }
    }

    private fun updateDestinationMarker(latLng: LatLng) {
        destinationMarker?.position = LatLng(latLng.latitude, latLng.longitude)
    }

    /**
     * Creates the taxi marker on the first update and moves it afterwards; every update also moves
     * the camera through zoomInMarkers.
     */
    fun updateTaxiMarker(latLng: LatLng) {
        if (taxiMarker == null)
            addTaxiMarker(latLng)
        else
            taxiMarker?.position = LatLng(latLng.latitude, latLng.longitude)

        zoomInMarkers()
    }

    fun updateRadarVehicles(vehicles: List<Vehicle>?) {
        // A null list only clears the old markers. Vehicles received before the map is ready get
        // no marker and are not kept.
        clearVehicles()

        vehicles?.forEach { vehicle ->
            addMarker(LatLng(vehicle.lat, vehicle.long), R.drawable.ic_taxi)?.marker?.let {
                radarVehicleMarkerList.add(it)
            }
        }

    }

    fun clearVehicles() {
        if (radarVehicleMarkerList.isNotEmpty()) {
            radarVehicleMarkerList.forEach {
                it.remove()
            }
            radarVehicleMarkerList.clear()
        }

    }

    /**
     * The default of true lets the idle after this move trigger an address lookup; pass false to
     * suppress it.
     */
    fun changeCameraLocation(latLng: LatLng, isMapDragged: Boolean = true) {
        this.isMapDragged = isMapDragged
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel))
    }

    /**
     * Centres the icon on the point. Returns null when the map is not ready or the map returned no
     * marker, so callers must accept a null result.
     */
    private fun addMarker(latLng: LatLng, drawable: Int): MarkerData? {
        var markerData: MarkerData? = null
        if (isMapReady) {

            val markerOptions = MarkerOptions()
            markerOptions.anchor(.5f, .5f)
            markerOptions.position(latLng)
            markerOptions.icon(BitmapDescriptorFactory.fromResource(drawable))
            val marker = map?.addMarker(markerOptions)
            if (marker != null) {
                markerData = MarkerData(markerOptions, marker)
            }
        }
        return markerData
    }

    fun disableDragging() {
        map?.uiSettings?.isScrollGesturesEnabled = false
        map?.uiSettings?.isZoomGesturesEnabled = false
    }

    fun enableDragging() {
        map?.uiSettings?.isScrollGesturesEnabled = true
        map?.uiSettings?.isZoomGesturesEnabled = true
    }

    private fun getCompleteAddressString(latitude: Double, longitude: Double): Address? {
        try {
            val geocoder = Geocoder(context, Locale.getDefault())
            // Asks for at most one result, and only the first is used.
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (addresses.isNotEmpty()) {
                // The locality of the returned Address is overwritten with this literal.
                addresses[0].locality = "City"
                val returnedAddress = addresses[0]
                return returnedAddress
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onLocationChange(latitude: Double, longitude: Double) {
        // A fix of exactly (0, 0) is ignored. The first other fix is saved for
        // animateToLastLocation, moves the camera, and stops updates, so each getMyLocation yields
        // at most one move.
        if (latitude != 0.0 || longitude != 0.0) {
            PrefUtils.saveString("lastLocation", Gson().toJson(LatLng(latitude, longitude)))
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), mapZoomLevel))
            location.stop()
        }
    }

    /**
     * Converts the presenter's single geocoder result into the app's address object and hands it
     * to the communicator.
     */
    override fun onAreaDataReceived(address: Address, latLng: LatLng) {
        val address = mPresenter.createAddressFromGeoCode(address, latLng)
        mLocationCommunicator?.onLocationPicked(address)
    }

    override fun onAreaDataReceived(address: List<Address>, latLng: LatLng) {
        // An empty result list is dropped silently, and the communicator is not called.
        if (address.isNotEmpty()) {
            val addressObject = mPresenter.createAddressFromGeoCode(address[0], latLng)
            mLocationCommunicator?.onLocationPicked(addressObject)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later camera and marker calls then do nothing until a new map is delivered.
        map = null
    }

    /**
     * Returned by addMarker only when the map created the marker.
     */
    data class MarkerData(var markerOptions: MarkerOptions, var marker: Marker)

}
