package es.torsator.pidetaxi.screens.location

import android.content.Context
import android.location.Address
import android.location.Geocoder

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
        // Geocoder.getFromLocation blocks while it performs a lookup, so this call runs on the
        // caller's thread. A maxResults of 1 asks for at most one address. The result may be null
        // or empty.
        val responseAddress = Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude,1)
        mView?.onAreaDataReceived(responseAddress, latLng)
    }

    override fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode = PlacesUtils.getTargetGeoCodeFromGeoCodeData(geoCodeData)

    override fun createAddressFromGeoCode(address: Address, latLng: LatLng): es.torsator.pidetaxi.entities.Address = AddressUtils.getAddressFromGeoCode(address, latLng)
}
