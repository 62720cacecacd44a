package es.torsator.pidetaxi.screens.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import java.io.IOException

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.utils.PlacesUtils

import org.m0skit0.android.mapswrapper.model.LatLng

class LocationPresenter : BasePresenterImpl<LocationContract.View, LocationRepo>(), LocationContract.Presenter {

    override var repository: LocationRepo = LocationRepo()

    override fun getAddressByLatLng(context: Context, latLng: LatLng) {
        // The loading indicator is hidden before the lookup starts, not after it completes.
        mView?.hideLoading()
        // Geocoder.getFromLocation blocks while it performs a lookup, so it runs on a worker
        // thread and the view gets the result on the main thread. A maxResults of 1 asks for at
        // most one address. The result may be null or empty.
        Thread {
            val responseAddress = try {
                Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude,1)
            } catch (e: IOException) {
                mutableListOf<Address>()
            }
            Handler(Looper.getMainLooper()).post { mView?.onAreaDataReceived(responseAddress, latLng) }
        }.start()
    }

    override fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode = PlacesUtils.getTargetGeoCodeFromGeoCodeData(geoCodeData)

    override fun createAddressFromGeoCode(address: Address, latLng: LatLng): es.torsator.pidetaxi.entities.Address = AddressUtils.getAddressFromGeoCode(address, latLng)
}
